/*
 * Loads images by URL for list rows. loadDrawable answers from the memory cache, then the disk
 * cache, and on a miss returns null after optionally queuing an ImageLoadTask on a two-thread
 * pool. That task calls downloadImage, which decodes the stream and stores the bitmap in the same
 * ImageCache. It then hands the drawable to an ImageLoadHandler, which calls the caller's
 * ImageLoadCallback on the handler's thread.
 */
package com.pridelin.market.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.pridelin.market.MyApplication;
import com.pridelin.market.util.DeviceUtils;
import com.pridelin.market.util.ImageCache;
import com.pridelin.market.util.ImageCacheParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	Context context;

	MyApplication app;

	ImageCache bitmapCache = null;

	public AsyncImageLoader(Activity activity) {
		context = activity;
		app = MyApplication.getInstance();
		executor = Executors.newFixedThreadPool(2);
		ImageCacheParams cacheParams = new ImageCacheParams("com.pridelin.market.cache.detail.thumbs");
		// The memory budget is one sixteenth of the app's memory class in bytes: with a 64 MB
		// class, 1048576 * 64 / 16 = 4194304 bytes.
		cacheParams.maxMemorySize = 1048576 * DeviceUtils.getMemoryClassMb(context) / 16;
		bitmapCache = new ImageCache(context, cacheParams);
	}
	
	private ExecutorService executor;
	
	/**
	 * Runs on a pool thread. Any exception, or bytes that do not decode, yield null; a decoded
	 * bitmap is also cached under its URL.
	 */
	protected Drawable downloadImage(String url) {
		Drawable mDrawable = null;
		InputStream inputStream = null;
		try {
			inputStream = AppHelper.openConnection(context, url).getInputStream();
			// Wrapping the connection stream in SkipFullyInputStream makes any skip the decoder
			// asks for advance the full count unless the stream ends.
			Bitmap bmp = BitmapFactory.decodeStream(new SkipFullyInputStream(this, inputStream));
			if (bmp != null) {
				mDrawable = new BitmapDrawable(context.getResources(), bmp);
				bitmapCache.put(url, bmp);
			}
		} catch (Exception e) {
			DebugLog.error("loadImagefrom url", "focus error" + e.toString());
			mDrawable = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return mDrawable;
	}

	public Drawable loadDrawable(final String imageUrl, final ImageLoadCallback imageLoadCallback, boolean flag) {
		Drawable returnDrawable = null;
		// An empty URL or a missing callback returns null without touching the cache or the pool.
		if (TextUtils.isEmpty(imageUrl) || null == imageLoadCallback) {
			return null;
		}
		// A Handler built this way binds to the calling thread's Looper, so the callback later
		// runs on that thread and the caller must have a Looper.
		final Handler handler = new ImageLoadHandler(this, imageLoadCallback, imageUrl);
		if (null != bitmapCache) {

			Bitmap bm = bitmapCache.getFromMemory(imageUrl);
			if (null != bm) {
				returnDrawable = new BitmapDrawable(context.getResources(), bm);
				return returnDrawable;
			}

			Bitmap bitmap = bitmapCache.getFromDisk(imageUrl);
			if (null != bitmap) {
				returnDrawable = new BitmapDrawable(context.getResources(), bitmap);
				return returnDrawable;
			}
		}
		// With flag false a miss returns null and nothing is fetched, so the callback never fires
		// for this request.
		if (flag) {
			executor.submit(new ImageLoadTask(this, imageUrl, handler));
		}
		return returnDrawable;
	}
}
