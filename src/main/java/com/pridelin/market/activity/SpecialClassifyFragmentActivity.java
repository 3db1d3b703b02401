/*
 * Registers each new instance of this activity with the ActivityStack singleton and then runs the
 * support FragmentActivity setup. onCreate leaves the pager, adapter and indicator fields null.
 * The context field holds this same activity.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.control.TabPagerAdapter;
import com.pridelin.market.util.ActivityStack;

import java.util.Random;

public class SpecialClassifyFragmentActivity extends FragmentActivity{

	private static final Random random = new Random();
	
	final int firstCode = 100;
	final int secondCode = 101;
	
	Context context;
	TabPagerAdapter pagerAdapter;
	ViewPager viewPager ;
	TitlePageIndicator indicator;

	@Override
	protected void onCreate(Bundle arg0) {
		context = this;
		ActivityStack.getInstance().addFragmentActivity(this);
		super.onCreate(arg0);
	}
}
