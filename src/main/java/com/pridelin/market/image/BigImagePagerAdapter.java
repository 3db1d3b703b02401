/*
 * Pager adapter that serves the activity's pre-inflated page views rather than creating new ones,
 * so each page keeps whatever bitmap was loaded into it. Pages are attached to and detached from
 * the ViewPager on demand but stay in the activity's list the whole time.
 */
package com.pridelin.market.image;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class BigImagePagerAdapter extends PagerAdapter{

	final ImageLoadBig activity;

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return arg0 == arg1;
    }

    public BigImagePagerAdapter(final ImageLoadBig activity) {
		super();
		this.activity = activity;
	}

	@Override
    public int getCount() {
            return activity.pageViews.size();
    }

    /**
     * Only detaches the view; it stays in pageViews and is re-added unchanged when the page comes
     * back.
     */
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View)activity.pageViews.get(arg1));
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
    	((ViewPager) arg0).addView((View)activity.pageViews.get(arg1));
       	return activity.pageViews.get(arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
            super.restoreState(arg0, arg1);
    }

    @Override
    public Parcelable saveState() {
            return super.saveState();
    }

    @Override
    public void startUpdate(View arg0) {
       
    }

}
