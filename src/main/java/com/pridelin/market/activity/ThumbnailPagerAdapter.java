/*
 * Shows the views held in AppChatThumbnail's views list as ViewPager pages. Each view is added to
 * the pager when its page is created and removed when that page is destroyed.
 */
package com.pridelin.market.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ThumbnailPagerAdapter extends PagerAdapter {

	final AppChatThumbnail thumbnail;

	public ThumbnailPagerAdapter(AppChatThumbnail thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) thumbnail.views.get(position));
		// Returning the view itself makes it the page key, which isViewFromObject matches by
		// identity.
		return thumbnail.views.get(position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * The view is looked up again by position, so the views list must keep its order while pages
	 * are on screen.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) thumbnail.views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// A null views list gives zero pages.
		return thumbnail.views != null ? thumbnail.views.size() : 0;
	}

	@Override
	public void finishUpdate(View container) {
	}

}
