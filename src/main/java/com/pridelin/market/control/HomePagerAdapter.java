/*
 * Feeds the home ViewPager five pages: ClassifyFragment, SubjectFragment, AppHot, AppNew and
 * AppRecentHot at positions 0 to 4. getCount and getPageTitle both read from titles, and
 * getItemPosition makes every page be rebuilt whenever the data set changes.
 */
package com.pridelin.market.control;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelin.market.R;
import com.pridelin.market.activity.AppHot;
import com.pridelin.market.activity.AppNew;
import com.pridelin.market.activity.AppRecentHot;
import com.pridelin.market.activity.ClassifyFragment;
import com.pridelin.market.activity.SubjectFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {

	protected static final String[] titles = new String[] { "应用分类", "精选应用", "热门排行", "最新发布", "近期最热" };

	protected static final int[] icons = new int[] { R.drawable.perm_group_calendar, R.drawable.perm_group_camera,
			R.drawable.perm_group_device_alarms, R.drawable.perm_group_location, };

	private int count = titles.length;

	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	  @Override   
	    public int getItemPosition(Object object) {   
	        // Returning POSITION_NONE for every object tells ViewPager, on notifyDataSetChanged,
	        // that no current page keeps its place, so each one is removed and instantiated again.
	        return POSITION_NONE;   
	    }   


	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;

		if (position == 0) {
			fragment = new ClassifyFragment();
		} else if (1 == position) {
			fragment = new SubjectFragment();
		} else if (2 == position) {
			fragment = new AppHot();
		} else if (3 == position) {
			fragment = new AppNew();
		} else if (4 == position) {
			fragment = new AppRecentHot();
		} else {
			// Positions past 4 print a message and yield null.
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
