/*
 * Abstract base for pager screens. onCreate keeps this activity as context and registers it with
 * ActivityStack as a fragment activity before the platform's onCreate. The adapter, pager and
 * indicator fields stay null until a subclass such as MarketActivity assigns them.
 */
package com.pridelin.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.control.HomePagerAdapter;
import com.pridelin.market.util.ActivityStack;

public abstract class BaseFragmentActivity extends FragmentActivity {

	Context context;
	HomePagerAdapter pagerAdapter;
	ViewPager viewPager;
	TitlePageIndicator titleIndicator;

	final int requestCodeA = 100;
	final int requestCodeB = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = this;
		ActivityStack.getInstance().addFragmentActivity(this);
        super.onCreate(savedInstanceState);
    }
  

}
