/*
 * An abstract FragmentActivity base that holds the category pager adapter, pager and title
 * indicator for its subclass to set up. In onCreate it keeps itself as context and adds itself to
 * the shared ActivityStack before calling the superclass.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;
import com.pridelin.market.control.CategoryPagerAdapter;
import com.pridelin.market.util.ActivityStack;

import java.util.Random;

public abstract class ClassifyGameAndWallPaperFragmentActivity extends FragmentActivity {

    /* ViewPager related variables */
    CategoryPagerAdapter adapter; 
    ViewPager viewPager;
    TitlePageIndicator indicator;

    /* Runtime related variables */
	Context context;
    private static final Random random = new Random();

    final int requestCodeFirst = 100;
    final int requestCodeSecond = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate, so a subclass can use it right after its own
        // super call, as ClassifyGameAndWallPaperActivity does when it opens DownloadDatabase.
        context = this;
        ActivityStack.getInstance().addFragmentActivity(this);
        super.onCreate(savedInstanceState);

    }
}
