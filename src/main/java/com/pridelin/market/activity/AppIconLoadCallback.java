/*
 * When the image loader delivers an icon, finds the list view tagged with that icon URL and
 * cross-fades it from the default icon to the loaded drawable over 300 ms; a null drawable or a
 * missing view leaves the screen unchanged.
 */
package com.pridelin.market.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.pridelin.market.R;
import com.pridelin.market.control.ImageLoadCallback;

class AppIconLoadCallback implements ImageLoadCallback {
	final AppIgnoreAdapter adapter;

	AppIconLoadCallback(AppIgnoreAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onImageLoaded(Drawable d, String url) {
		// The tag is set in AppIgnoreAdapter.getView, so a row since rebound to another app no
		// longer matches and this returns null.
		ImageView icon = (ImageView) adapter.activity.listView.findViewWithTag(url);
		if (d != null) {
			if (icon != null) {
				Drawable[] arrayDrawable = new Drawable[2];
				TransitionDrawable transitionDrawable = null;
				arrayDrawable[0] = adapter.activity.activity.getResources().getDrawable(R.drawable.ic_default);
				arrayDrawable[1] = d;
				transitionDrawable = new TransitionDrawable(arrayDrawable);
				icon.setImageDrawable(transitionDrawable);
				transitionDrawable.setCrossFadeEnabled(true);
				transitionDrawable.startTransition(300);
			}
		}
	}
}
