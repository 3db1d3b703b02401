/*
 * Combines an in-memory LRU cache of bitmaps with an optional DiskCache, both built once from
 * ImageCacheParams. put writes to each enabled layer that lacks the key. Reads are split:
 * getFromMemory checks memory only and getFromDisk decodes from disk only, so copying a disk hit
 * into memory is left to the caller. A layer that is absent returns null on reads and is skipped
 * on writes.
 */
package com.pridelin.market.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.pridelin.market.control.DebugLog;

import java.io.File;

public class ImageCache {

	static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

	private LruCache memoryCache;

	private DiskCache diskCache;

	public ImageCache(Context context, ImageCacheParams cacheParams) {
		initCaches(context, cacheParams);
	}

	private void initCaches(Context context, ImageCacheParams cacheParams) {
		if (cacheParams.diskCacheEnabled) {
			// A directory name goes under the app's cache directory; an absolute path, as
			// ImageCacheBuilder gives, is used as it is.
			File diskCacheDir = new File(cacheParams.directoryName);
			if (!diskCacheDir.isAbsolute()) {
				diskCacheDir = DiskCache.getDiskCacheFile(context,
						cacheParams.directoryName);
			}
			// open may return null, which leaves the disk layer off without raising an error.
			diskCache = DiskCache.open(context, diskCacheDir,
					cacheParams.maxDiskSize);

			DebugLog.error("tag",
					"cache is equal null" + (diskCache == null));

			if (diskCache != null) {
				diskCache.setCompressOptions(cacheParams.compressFormat,
						cacheParams.compressQuality);

				// Runs after the compress options are set and deletes any cache_ files already in
				// the directory.
				if (cacheParams.clearDiskOnInit) {
					diskCache.clear();
				}
			}
		}

		if (cacheParams.memoryCacheEnabled) {
			memoryCache = new MemoryCache(this, cacheParams.maxMemorySize);
		}
	}

	public Bitmap getFromMemory(String key) {

		Bitmap memoryBitmap = null;

		if ((memoryCache != null)
				&& (memoryBitmap = (Bitmap) memoryCache.get(key)) != null)
			return memoryBitmap;

		return null;

	}

	public void put(String key, Bitmap value) {


		// Null keys or null bitmaps are ignored.
		if ((key == null) || (value == null))
			return;

		if (memoryCache != null) {
			synchronized (memoryCache) {
				if ((memoryCache != null) && (memoryCache.get(key) == null)) {
					memoryCache.put(key, value);
				}
			}
		}

		if (diskCache != null) {
			synchronized (diskCache) {
				// containsKey also adopts a file already on disk; in that case put is skipped and
				// the existing file is kept.
				if ((diskCache != null) && (!diskCache.containsKey(key))) {
					diskCache.put(key, value);
				}
			}
		}
	}

	public Bitmap getFromDisk(String key) {
		if (diskCache != null) {
			return diskCache.get(key);
		}
		return null;
	}

}
