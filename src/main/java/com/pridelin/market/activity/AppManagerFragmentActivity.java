/*
 * Base for pager-based fragment activities: onCreate stores the activity as context and adds it to
 * ActivityStack before the framework's onCreate, and it holds the pager, indicator and adapter
 * fields that subclasses fill in.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.control.AppUpdatePagerAdapter;
import com.pridelin.market.util.ActivityStack;

abstract public class AppManagerFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		ActivityStack.getInstance().addFragmentActivity(this);
		super.onCreate(savedInstanceState);
	}

	Context context;
	final int requestOne = 100;
	final int requestTwo = 101;
	ViewPager viewPager;
	TitlePageIndicator indicator;
	AppUpdatePagerAdapter pagerAdapter;

}
