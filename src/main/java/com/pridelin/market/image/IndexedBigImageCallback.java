/*
 * Delivers a downloaded bitmap to the page whose index was fixed when the download began, hiding
 * its loading view and showing the image, so a late result still lands on the right page after
 * further swipes.
 */
package com.pridelin.market.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridelin.market.R;
import com.pridelin.market.download.BitmapCallback;

class IndexedBigImageCallback implements BitmapCallback {

	final ImageLoadBig activity;

	private final int index;

	IndexedBigImageCallback(final ImageLoadBig activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		ImageView iv = (ImageView)((View)activity.pageViews.get(index)).findViewById(R.id.big_image);
		LinearLayout ll = (LinearLayout)((View)activity.pageViews.get(index)).findViewById(R.id.suggest_loading);
		ll.setVisibility(View.GONE);
		iv.setImageBitmap(bitmap); 
	}
}
