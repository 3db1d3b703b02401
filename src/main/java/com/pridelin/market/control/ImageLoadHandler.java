/*
 * Delivers a downloaded image to an ImageLoadCallback on the handler's thread, passing along the
 * URL captured when the handler was built.
 */
package com.pridelin.market.control;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class ImageLoadHandler extends Handler {

    final AsyncImageLoader loader;
	private final ImageLoadCallback callback;
	private final String url;

	ImageLoadHandler(final AsyncImageLoader loader, final ImageLoadCallback callback, final String url) {
	    this.loader = loader;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (null != msg) {
			Drawable mDrawable = (Drawable) msg.obj;
			// A null object is ignored, so the callback runs only for a real drawable.
			if (null != mDrawable) {
				callback.onImageLoaded(mDrawable, url);
			}

		}
	}
}
