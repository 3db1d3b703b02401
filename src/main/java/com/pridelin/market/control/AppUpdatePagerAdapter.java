/*
 * Supplies a ViewPager with three pages: getItem creates AppUpdate, AppManage or FavoriteFragment
 * for positions 0, 1 and 2. getCount reports the length of titles, and getPageTitle reads the same
 * array, so adding a page means adding both a title and a getItem branch.
 */
package com.pridelin.market.control;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelin.market.R;
import com.pridelin.market.activity.AppManage;
import com.pridelin.market.activity.AppUpdate;
import com.pridelin.market.activity.FavoriteFragment;

public class AppUpdatePagerAdapter extends FragmentPagerAdapter {

	protected static final String[] titles = new String[] { "应用更新", "应用管理", "我的收藏" };

	protected static final int[] icons = new int[] { R.drawable.perm_group_calendar, R.drawable.perm_group_camera,
			R.drawable.perm_group_device_alarms, R.drawable.perm_group_location, };

	/**
	 * Set once from titles.length, so getCount returns 3.
	 */
	private int count = titles.length;

	public AppUpdatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;

		if (position == 0) {
			fragment = new AppUpdate();
		} else if (1 == position) {
			fragment = new AppManage();
		} else if (2 == position) {
			fragment = new FavoriteFragment();
		} else {
			// Positions outside 0 to 2 only print a message and return null.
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
		return titles[position % titles.length];
	}
}
