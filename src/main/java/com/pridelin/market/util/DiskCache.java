/*
 * Stores bitmaps as compressed files in one directory. An access-ordered map from key to file path
 * lets the least recently used files be deleted once the entry count or the total bytes exceed
 * their limits. File names come from the URL-encoded key, so get and containsKey can rediscover
 * files that are not yet in the map and add them. Instances come from open, which returns null for
 * an unusable directory. Each public method except setCompressOptions locks on the map.
 */
package com.pridelin.market.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.pridelin.market.control.DebugLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskCache {

	/**
	 * Used by clearDirectory so that only cache_ files are deleted.
	 */
	private static final FilenameFilter cacheFileFilter = new CacheFileFilter();
	/**
	 * Access-ordered LinkedHashMap: each get or put moves the key to the end, so iteration starts
	 * at the least recently used entry, which evictIfNeeded relies on.
	 */
	private final Map lruMap;
	private final int maxEntries = 64;
	private final File cacheDir;
	private CompressFormat compressFormat;
	private int compressQuality;
	/**
	 * entryCount mirrors lruMap.size(). totalSize is the sum of file lengths recorded by addEntry,
	 * not a scan of the directory.
	 */
	private int entryCount = 0;
	private int totalSize = 0;
	/**
	 * In bytes: 50 * 1024 * 1024 is 52,428,800. The constructor replaces it with the value passed
	 * to open.
	 */
	private long maxSize = 50 * 1024 * 1024;

	private DiskCache(File cacheDir, long maxSize) {
		this.maxSize = 50 * 1024 * 1024;
		this.compressFormat = CompressFormat.JPEG;
		this.compressQuality = 70;
		this.lruMap = Collections
				.synchronizedMap(new LinkedHashMap(32, 0.75F, true));

		this.cacheDir = cacheDir;
		this.maxSize = maxSize;
	}

	// Power-of-scale factor that brings the larger side near minSideLength.
	static int calculateSampleSize(BitmapFactory.Options options,
			int minSideLength) {
		int w = options.outWidth;
		int h = options.outHeight;

		// Integer division picks the larger ratio. For example, 2000x1500 at 800 gives max(2, 1) =
		// 2. An image smaller than minSideLength on both sides gives 0, which is treated as 1
		// (full size).
		int sampleSize = Math.max(w / minSideLength, h / minSideLength);
		if (sampleSize == 0) {
			sampleSize = 1;
		} else {
			// For factors above 3, steps down by one when a side would drop below minSideLength.
			// For example, 1000x4000 at 800 gives 5; 1000/5 = 200 is below 800, so the factor
			// becomes 4, and 4000/4 = 1000 keeps it there.
			if ((sampleSize > 3) && (w > minSideLength)
					&& ((w / sampleSize) < minSideLength)) {
				sampleSize -= 1;
			}
			if ((sampleSize > 3) && (h > minSideLength)
					&& ((h / sampleSize) < minSideLength)) {
				sampleSize -= 1;
			}
		}

		return sampleSize;
	}

	/**
	 * Returns null unless the directory is a writable directory and the space reported by
	 * DeviceUtils.getAvailableSpace exceeds maxByteSize, so callers must check for null.
	 */
	public static DiskCache open(Context context, File cacheDir, long maxByteSize) {
		if (!cacheDir.exists()) {
			// mkdir creates only the last path component; if a parent is missing, isDirectory
			// below fails and open returns null.
			cacheDir.mkdir();
		}

		DebugLog.error("tag", "cachedir is a die" + cacheDir.isDirectory());
		DebugLog.error("tag", "cachedir can write" + cacheDir.canWrite());
		DebugLog.error("tag", "cachedir getAbleSpace is"
				+ (DeviceUtils.getAvailableSpace(cacheDir) > maxByteSize));

		if ((!cacheDir.isDirectory()) || (!cacheDir.canWrite())
				|| (DeviceUtils.getAvailableSpace(cacheDir) <= maxByteSize)) {
			return null;
		}

		DiskCache cache = new DiskCache(cacheDir, maxByteSize);

		return cache;
	}

	/**
	 * Uses the DeviceUtils disk cache directory when external storage is mounted and the app's
	 * internal cache directory otherwise, then appends cacheDir. The directory is not created
	 * here.
	 */
	public static File getDiskCacheFile(Context context, String cacheDir) {
		DebugLog.error(
				"tag",
				"内部存储 path:" + context.getCacheDir().getPath() + "kkkk"
						+ context.getCacheDir().getAbsolutePath());

		DebugLog.error("tag", "cache hava privade is:"
				+ DeviceUtils.isRemovableStorage());
		DebugLog.error("tag",
				"cache sd is can use:"
						+ Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED));

		String cachePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cachePath = DeviceUtils.getDiskCacheDir(context).getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		DebugLog.error("tag", "cache path:" + cachePath);
		return new File(cachePath + File.separator + cacheDir);
	}

	public static String buildFilePath(File dir, String url) {
		String filePath = null;
		try {
			filePath = dir.getAbsolutePath() + File.separator + "cache_"
					+ URLEncoder.encode(url.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("DiskLruCache", "createFilePath - " + e);
		}
		return filePath;
	}

	private static void clearDirectory(File dir) {
		File[] arrayOfFile = dir.listFiles(cacheFileFilter);

		for (int i = 0; i < arrayOfFile.length; i++)
			arrayOfFile[i].delete();
	}

	/**
	 * Adds the file's current length, so call this only after the file is written. Callers add
	 * only keys absent from the map, so each file's bytes are counted once.
	 */
	private void addEntry(String key, String file) {
		this.lruMap.put(key, file);
		this.entryCount = lruMap.size();
		this.totalSize = (int) (totalSize + new File(file).length());
	}

	private boolean compressToFile(Bitmap bitmap, String filePath)
			throws IOException {
		// The 8 KB buffered stream is closed even if compress throws. Returning compress's result
		// lets put record only files that were written.
		OutputStream outStream = null;
		try {
			outStream = new BufferedOutputStream(new FileOutputStream(filePath),
					8 * 1024);
			return bitmap.compress(compressFormat, compressQuality, outStream);
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}
	}

	// Removes up to four least recently used files while over the limits.
	private void evictIfNeeded() {
		// Removes at most four entries per call, so a cache far over its limits shrinks across
		// several puts.
		for (int idx = 0; idx < 4
				&& (this.entryCount > this.maxEntries || this.totalSize > this.maxSize); idx++) {
			final Map.Entry<String, String> entry = (Map.Entry<String, String>) lruMap
					.entrySet().iterator().next();
			final File eldestFile = new File(entry.getValue());
			// The length is read before delete, because a deleted file reports 0.
			final long flen = eldestFile.length();

			lruMap.remove(entry.getKey());
			eldestFile.delete();
			this.entryCount = lruMap.size();
			this.totalSize = (int) (this.totalSize - flen);
			Log.e("DiskLruCache", "flushCache - Removed cache file, "
					+ eldestFile + ", " + flen);
		}
	}

	/**
	 * For a mapped key, the file is decoded twice: first for bounds only, then with a sample size
	 * aimed at an 800-pixel side. For an unmapped key whose file exists, the file is registered
	 * and decoded at full size. Returns null otherwise, or when decoding fails.
	 */
	public Bitmap get(String key) {
		Bitmap bitmap = null;
		synchronized (this.lruMap) {
			String filePath = (String) this.lruMap.get(key);
			if (filePath != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				options.inDither = false;
				options.inPreferredConfig = Config.ARGB_8888;
				options.inSampleSize = calculateSampleSize(options, 800);
				options.inJustDecodeBounds = false;
				try {
					bitmap = BitmapFactory.decodeFile(filePath, options);
				} catch (OutOfMemoryError e) {
					System.gc();
					try {
						options.inSampleSize = options.inSampleSize + 1;
						options.inJustDecodeBounds = false;
						options.inDither = true;
						options.inPreferredConfig = Config.ARGB_8888;
						bitmap = BitmapFactory.decodeFile(filePath, options);
					} catch (OutOfMemoryError e1) {
						System.gc();
						try {
							options.inSampleSize = options.inSampleSize + 1;
							options.inJustDecodeBounds = false;
							options.inDither = true;
							options.inPreferredConfig = Config.ARGB_4444;
							bitmap = BitmapFactory.decodeFile(filePath, options);
						} catch (OutOfMemoryError e2) {
							System.gc();
							System.out.println("catch a exp OOM"
									+ e2.toString());

						}
					}
				}

			} else {
				String path = buildFilePath(this.cacheDir, key);
				File file = new File(path);
				if (file.exists()) {
					// A file found on disk is adopted into the map before decoding, so it now
					// counts toward eviction.
					addEntry(key, path);

					File bitmapFile = new File(path);

					try {
						FileInputStream imagePathStream;
						imagePathStream = new FileInputStream(bitmapFile);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPurgeable = true;
						options.inInputShareable = true;
						options.inTempStorage = new byte[32 * 1024];
						if (imagePathStream != null) {
							try {
								bitmap = BitmapFactory.decodeFileDescriptor(
										imagePathStream.getFD(), null, options);
							} catch (OutOfMemoryError e) {
								System.gc();
							}

							imagePathStream.close();
						}

					} catch (Exception e) {
						e.printStackTrace();
						bitmap = null;
					}

				}
			}
			return bitmap;
		}
	}

	/**
	 * Deletes only cache_ files in the directory.
	 */
	public void clear() {
		synchronized (this.lruMap) {
			clearDirectory(this.cacheDir);
			// The entries go too, so put writes those keys again.
			this.lruMap.clear();
			this.entryCount = 0;
			this.totalSize = 0;
		}
	}

	/**
	 * Affects only files written by later calls to put.
	 */
	public void setCompressOptions(CompressFormat format, int quality) {
		this.compressFormat = format;
		this.compressQuality = quality;
	}

	public void put(String key, Bitmap bitmap) {
		synchronized (this.lruMap) {
			// A key that is already mapped is skipped, so a new bitmap never replaces the stored
			// file.
			if (this.lruMap.get(key) == null)
				try {
					String file = buildFilePath(this.cacheDir, key);
					if (compressToFile(bitmap, file)) {
						addEntry(key, file);
						// Eviction runs after the add, so the new entry counts toward the limits
						// but, being the most recent, is removed last.
						evictIfNeeded();
					}

				} catch (FileNotFoundException e) {
					Log.e("DiskLruCache", "Error in put: " + e.getMessage());
				} catch (IOException e) {
					Log.e("DiskLruCache", "Error in put: " + e.getMessage());
				}
		}
	}

	/**
	 * Besides checking the map, adopts a matching file from disk, so a true result may change
	 * entryCount and totalSize.
	 */
	public boolean containsKey(String key) {
		boolean ret = true;
		synchronized (this.lruMap) {
			if (!this.lruMap.containsKey(key)) {
				String path = buildFilePath(this.cacheDir, key);
				File file = new File(path);
				if (file.exists())
					addEntry(key, path);
				else {
					ret = false;
				}
			}
		}
		return ret;
	}

}
