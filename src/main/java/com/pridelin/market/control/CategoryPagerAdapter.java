/*
 * Feeds a ViewPager three pages: ClassifyFragment2, AppClassifyHot and AppClassifyNew at positions
 * 0 to 2. The titles array supplies both the page titles and the count.
 */
package com.pridelin.market.control;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelin.market.R;
import com.pridelin.market.activity.AppClassifyHot;
import com.pridelin.market.activity.AppClassifyNew;
import com.pridelin.market.activity.ClassifyFragment2;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

	protected static final String[] titles = new String[] { "分类", "热门排行", "最新发布" };

	protected static final int[] icons = new int[] { R.drawable.perm_group_calendar, R.drawable.perm_group_camera,
			R.drawable.perm_group_device_alarms, R.drawable.perm_group_location, };

	private int count = titles.length;

	public CategoryPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;

		// FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet,
		// so each branch builds a fresh instance.
		if (position == 0) {
			fragment = new ClassifyFragment2();
		}else if (1 == position) {
			fragment = new AppClassifyHot();
		} else if (2 == position) {
			fragment = new AppClassifyNew();
		} else {
			System.out.println("Creat Fragment " + position + " Fail");
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index in range for large positions: position 4 gives 4 % 3 = 1, the
		// second title.
		return titles[position % titles.length];
	}
}
