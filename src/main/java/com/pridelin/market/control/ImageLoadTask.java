/*
 * Runs on AsyncImageLoader's pool. It fetches the URL through downloadImage and, only on success,
 * posts the drawable to the handler as a message with what 0; the handler then passes it to the
 * callback on its own thread.
 */
package com.pridelin.market.control;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class ImageLoadTask implements Runnable {

    final AsyncImageLoader loader;
	private final String url;
	private final Handler handler;

	ImageLoadTask(final AsyncImageLoader loader, final String url, final Handler handler) {
	    this.loader = loader;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		final Drawable mDrawable = loader.downloadImage(url);
		// A failed load only logs, so the callback is never called for this URL.
		if (null == mDrawable) {
			DebugLog.error("ImageLoader", "Image Loading drawable is null!!!!!!!!!!!!!!!");
		} else {
			DebugLog.error("ImageLoader", "handleMessage new thread in");
			final Message message = handler.obtainMessage(0, mDrawable);
			handler.sendMessage(message);
		}
	}
}
