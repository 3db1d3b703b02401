/*
 * Two-page FragmentPagerAdapter. Position 0 gets a new SpecialClassifyHotGameAndWallPaper,
 * position 1 gets a SpecialClassifyNewGameAndWallPaper, and page titles come from the static
 * titles array.
 */
package com.pridelin.market.control;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelin.market.R;
import com.pridelin.market.activity.SpecialClassifyHotGameAndWallPaper;
import com.pridelin.market.activity.SpecialClassifyNewGameAndWallPaper;

public class TabPagerAdapter extends FragmentPagerAdapter {
	protected static String[]titles = new String[]{"热门排行","最新发布"};
	protected static final int[] icons = {
		R.drawable.perm_group_calendar,
		R.drawable.perm_group_camera,
		R.drawable.perm_group_device_alarms,
		R.drawable.perm_group_location
	};
	/**
	 * The page count is fixed from titles.length, which is 2.
	 */
	private int tabCount = titles.length;

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment listfragment = null;
		if (position == 0) {
			listfragment = new SpecialClassifyHotGameAndWallPaper();
		} else if (1 == position){
			listfragment = new SpecialClassifyNewGameAndWallPaper();
		} else {
			// Any other position only prints a message and returns null.
			System.out.println("Creat Fragment " + position +" Fail");
		}
		return listfragment;
	}

	@Override
	public int getCount() {
		return tabCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps an out-of-range position back into the array; for example, position 3
		// gives titles[1].
		return titles[position % titles.length];
	}
	
}
