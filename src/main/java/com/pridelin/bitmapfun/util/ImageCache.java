package com.pridelin.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.pridelin.market.util.DeviceUtils;
import com.pridelin.market.util.DiskCache;
import com.pridelin.market.util.ImageCacheParams;

/**
 * The cache of an {@link ImageWorker}: loaded drawables in a memory LRU of
 * ImageCacheParams.maxMemorySize bytes, and their bitmaps as files in a {@link DiskCache} named by
 * ImageCacheParams.directoryName. The disk part is there only once initDiskCache has run, and not
 * at all when the params disable it or DiskCache.open refuses the directory.
 */
public class ImageCache {
    private final Context context;
    private final ImageCacheParams cacheParams;
    private LruCache<String, BitmapDrawable> memoryCache;
    // Opened on a background thread and read from the worker threads.
    private volatile DiskCache diskCache;

    private ImageCache(Context context, ImageCacheParams cacheParams) {
        this.context = context.getApplicationContext();
        this.cacheParams = cacheParams;
        if (cacheParams.memoryCacheEnabled) {
            memoryCache = new LruCache<String, BitmapDrawable>(cacheParams.maxMemorySize) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return DeviceUtils.getBitmapSize(value.getBitmap());
                }
            };
        }
    }

    /**
     * Creates a cache with its memory part ready. Caches with the same directory share its files.
     */
    public static ImageCache getInstance(Context context, ImageCacheParams cacheParams) {
        return new ImageCache(context, cacheParams);
    }

    /**
     * Opens the disk cache. It does disk work, so ImageWorker runs it off the UI thread.
     */
    public void initDiskCache() {
        if (cacheParams.diskCacheEnabled && diskCache == null) {
            DiskCache cache = DiskCache.open(context,
                    DiskCache.getDiskCacheFile(context, cacheParams.directoryName),
                    cacheParams.maxDiskSize);
            if (cache != null) {
                cache.setCompressOptions(cacheParams.compressFormat, cacheParams.compressQuality);
            }
            diskCache = cache;
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return memoryCache != null ? memoryCache.get(key) : null;
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        final DiskCache cache = diskCache;
        return cache != null ? cache.get(key) : null;
    }

    /**
     * Keeps the drawable in memory and writes its bitmap to disk, unless that key is on disk already.
     */
    public void addBitmapToCache(String key, BitmapDrawable value) {
        if (memoryCache != null) {
            memoryCache.put(key, value);
        }
        final DiskCache cache = diskCache;
        if (cache != null) {
            cache.put(key, value.getBitmap());
        }
    }

    /**
     * No bitmaps are kept for reuse, so this gives null and every decode allocates a new bitmap.
     */
    public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        return null;
    }

    public void clearCache() {
        clearMemoryCache();
        final DiskCache cache = diskCache;
        if (cache != null) {
            cache.clear();
        }
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * DiskCache writes each bitmap to its file when it is added, so nothing is left to write.
     */
    public void flush() {
    }

    /**
     * Drops the disk cache; its files stay for the next cache on the same directory.
     */
    public void close() {
        diskCache = null;
    }
}
