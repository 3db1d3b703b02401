package com.pridelin.market.util;

import android.content.Context;

import java.io.File;

/**
 * Builds an {@link ImageCache} step by step, filling an {@link ImageCacheParams}.
 */
public class ImageCacheBuilder {

	private final Context context;

	private final ImageCacheParams params = new ImageCacheParams(null);

	public ImageCacheBuilder(Context context) {
		this.context = context;
	}

	public ImageCacheBuilder setMemoryCache(boolean enabled) {
		params.memoryCacheEnabled = enabled;
		return this;
	}

	/**
	 * Sizes the memory cache to an eighth of the memory class, in bytes.
	 */
	public void initMemoryCache() {
		params.maxMemorySize = 1048576 * DeviceUtils.getMemoryClassMb(context) / 8;
	}

	public ImageCacheBuilder setDiskCache(boolean enabled) {
		params.diskCacheEnabled = enabled;
		return this;
	}

	/**
	 * The disk cache goes in this directory as it is, not under the app's cache directory.
	 */
	public void setDiskCacheDir(File dir) {
		params.directoryName = dir.getAbsolutePath();
	}

	public ImageCache build() {
		return new ImageCache(context, params);
	}

}
