/*
 * An LruCache sized in bytes. sizeOf reports each bitmap's size from DeviceUtils.getBitmapSize, so
 * the limit is a byte budget rather than an entry count.
 */
package com.pridelin.market.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class MemoryCache extends LruCache {

	final ImageCache owner;

	MemoryCache(ImageCache owner, int maxSizeInbytes) {
		super(maxSizeInbytes);
		this.owner = owner;
	}

	protected int bitmapSize(String key, Bitmap bitmap) {
		return DeviceUtils.getBitmapSize(bitmap);
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		return bitmapSize((String) key, (Bitmap) value);
	}

}
