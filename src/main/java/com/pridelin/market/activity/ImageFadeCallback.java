/*
 * When an image arrives, the target view gets a 300 ms cross-fade from a placeholder to the loaded
 * drawable. The placeholder is the gray choice background when the callback was built with gray
 * set, and the default icon otherwise.
 */
package com.pridelin.market.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.pridelin.bitmapfun.util.RecyclingImageView;
import com.pridelin.market.R;
import com.pridelin.market.control.ImageLoadCallback;

/*
 * fades from a placeholder drawable to the loaded image
 */ 
class ImageFadeCallback implements ImageLoadCallback {

	final SubjectFragment activity;
	private final boolean grayPlaceholder;
	private final RecyclingImageView imageView;
	
	ImageFadeCallback(SubjectFragment which, RecyclingImageView iv, boolean gray) {
		this.activity = which;
		grayPlaceholder = gray;
		imageView = iv;
	}
	
	public void onImageLoaded(Drawable bmp, String url) {
		// A null drawable or a null view leaves the view unchanged.
		if (bmp != null && imageView != null) {
			final Resources res = activity.context.getResources();
			Drawable oldBmp;
			if (grayPlaceholder) {
				oldBmp = res.getDrawable(R.drawable.bg_gray_choice);
			} else {
				oldBmp = res.getDrawable(R.drawable.ic_default);
			}
			TransitionDrawable transition = new TransitionDrawable(new Drawable[]{ oldBmp, bmp });
			imageView.setImageDrawable(transition);
			// With cross-fade on, the placeholder fades out while the image fades in, instead of
			// staying drawn beneath it.
			transition.setCrossFadeEnabled(true);
			transition.startTransition(300);
		}
	}

}
