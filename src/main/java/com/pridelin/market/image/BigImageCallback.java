/*
 * Fills the page the viewer opened on once its first bitmap arrives, hiding that page's loading
 * view and showing the image.
 */
package com.pridelin.market.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridelin.market.R;
import com.pridelin.market.download.BitmapCallback;

class BigImageCallback implements BitmapCallback {

	final ImageLoadBig activity;

	BigImageCallback(final ImageLoadBig activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		// currentIndex is only set in ImageLoadBig.onCreate, so this targets the starting page
		// even if the user has swiped away before the download finishes.
		ImageView iv = (ImageView)((View)activity.pageViews.get(activity.currentIndex)).findViewById(R.id.big_image);
		LinearLayout ll = (LinearLayout)((View)activity.pageViews.get(activity.currentIndex)).findViewById(R.id.suggest_loading);
		ll.setVisibility(View.GONE);
		iv.setImageBitmap(bitmap);
	}
}
