/*
 * Mutable settings that ImageCache reads once. Only the directory name is required; the other
 * fields have defaults.
 */
package com.pridelin.market.util;

import android.graphics.Bitmap;

public class ImageCacheParams {

	public String directoryName;

	/**
	 * In bytes: 1048576 is 1024 * 1024.
	 */
	public int maxMemorySize = 1048576;

	public int maxDiskSize = 1048576;

	public Bitmap.CompressFormat compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;

	public int compressQuality = 100;

	public boolean memoryCacheEnabled = true;

	public boolean diskCacheEnabled = true;

	public boolean clearDiskOnInit = false;

	public ImageCacheParams(String dirName) {
		this.directoryName = dirName;
	}

}
