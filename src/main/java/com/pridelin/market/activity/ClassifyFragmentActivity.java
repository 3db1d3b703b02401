/*
 * An abstract FragmentActivity base that adds itself to the shared ActivityStack in onCreate and
 * declares view-pager, indicator and menu-adapter fields for subclasses to fill.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.control.RankPagerAdapter;
import com.pridelin.market.util.ActivityStack;

import java.util.Random;

public abstract class ClassifyFragmentActivity extends FragmentActivity {
 

    private static final Random random = new Random();
    Context context;

    final int requestCodeFirst = 100;
    final int requestCodeSecond = 101;

    /* ViewPager related variables */
    ViewPager viewPager;
    TitlePageIndicator indicator;
    RankPagerAdapter menu;
 

    @Override
    protected void onCreate(Bundle arg0) {
        // context is set and the activity is pushed onto ActivityStack before super.onCreate, so
        // both are in place when a subclass's onCreate continues after its super call.
        context = this;

        ActivityStack.getInstance().addFragmentActivity(this);

        super.onCreate(arg0);

    }
}
