package com.pridelin.bitmapfun.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pridelin.market.util.ImageCacheParams;

/**
 * This class wraps up completing some arbitrary long running work when loading a bitmap to an
 * ImageView. It handles things like using a memory and disk cache, running the work in a background
 * thread and setting a placeholder image.
 */
public abstract class ImageWorker {
    protected static final String TAG = "ImageWorker";
    private static final int FADE_IN_TIME = 200;

    /**
     * Null until addImageCache runs and again after closeCacheInternal, so every user checks it
     * first.
     */
    ImageCache cache;
    private ImageCacheParams cacheParams;
   
	private Bitmap loadingBitmap;
    private boolean fadeIn = true;
    /**
     * Read by background tasks before and after loading; when set, they skip loading and drop
     * results instead of showing them.
     */
    boolean exitTasksEarly = false;
    /**
     * Guarded by pauseLock: paused tasks wait on that lock until woken.
     */
    protected boolean pauseWork = false;
    final Object pauseLock = new Object();
    protected Resources resources;

    protected ImageWorker(Context context) {
        resources = context.getResources();
    }

    /**
     * Get the {@link BitmapWorkerTask} used by the specified {@link ImageView}
     * @param imageView
     * @return
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // Returns null for a null view, for a view whose drawable is not an AsyncDrawable, or when
        // the task behind the weak reference is gone.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * The main process method, which will be called by the concrete tasks in the background thread.
     *
     * @param data
     * @return The processed bitmap
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Sets the image shown while a load runs. It stays when the load fails.
     */
    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * If set to true, the image will fade-in once it has been loaded by the background thread.
     */
    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * Called when the processing is complete and the final drawable should be
     * set on the ImageView.
     * 
     * @param imageView
     * @param drawable
     */
    void fadeInImage(ImageView imageView, Drawable drawable) {
        if (fadeIn) {
            // Transition drawable with a transparent drwabale and the final
            // drawable
            final TransitionDrawable td =
                    new TransitionDrawable(new Drawable[] {
                            new ColorDrawable(Color.TRANSPARENT),
                            drawable
                    });
            // Set background to loading bitmap
        	imageView.setBackgroundDrawable(new BitmapDrawable(resources, loadingBitmap));
            
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in
     * progress on this image view.
     * Returns false if the download in progress deals with the same data. The download is not
     * stopped in that case.
     *
     * @param data
     * @param imageView
     * @return
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        // Returns false only when a task for equal data is already bound to the view. A task with
        // different or not-yet-set data is cancelled with interruption.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
                Log.d(TAG, "cancelPotentialWork - " +
                        "cancelled work for " + data);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // canceled.
        return true;
    }

    protected void initCacheInternal() {
        if (cache != null) {
            cache.initDiskCache();
        }
    }

    /**
     * Sets the cache parameters, creates the cache and initializes it in the background.
     */
    public void addImageCache(Context context, ImageCacheParams cacheParams) {
        this.cacheParams = cacheParams;
        cache = ImageCache.getInstance(context, this.cacheParams);
        // Operation code 1 is "init" in CacheAsyncTask, so the disk cache is opened off the
        // calling thread.
        new CacheAsyncTask(this).execute(Integer.valueOf(1));
    }

    /**
     * Loads the image from the memory cache if present, otherwise starts a background task for it.
     */
    public void loadImage(Object data, ImageView imageView) {
        // Null data is ignored and the view keeps whatever it currently shows.
        if (data != null) {
            BitmapDrawable value = null;
            if (cache != null) {
                // String.valueOf(data) is the same key the worker task uses for the disk cache and
                // when adding results.
                value = cache.getBitmapFromMemCache(String.valueOf(data));
            }
            if (value != null) {
                imageView.setImageDrawable(value);
            } else if (cancelPotentialWork(data, imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
                // The AsyncDrawable is set before the task starts, so the task's check that the
                // view still points to it passes from the start.
                imageView.setImageDrawable(new AsyncDrawable(resources, loadingBitmap, task));
                task.executeOnExecutor(BackgroundTask.EXECUTOR, new Object[] {data});
            }
        }
    }

    /**
     * Same as {@link #loadImage(Object, ImageView)}, also showing the given progress bar
     * while loading.
     */
    public void loadImage(Object data, RecyclingImageView imageView, ProgressBar progressBar) {
        if (data != null) {
            BitmapDrawable value = null;
            if (cache != null) {
                value = cache.getBitmapFromMemCache(String.valueOf(data));
            }
            if (value != null) {
                imageView.setImageDrawable(value);
            } else if (cancelPotentialWork(data, imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView, progressBar);
                imageView.setImageDrawable(new AsyncDrawable(resources, loadingBitmap, task));
                task.executeOnExecutor(BackgroundTask.EXECUTOR, new Object[] {data});
            }
        }
    }

    protected void clearCacheInternal() {
        if (cache != null) {
            cache.clearCache();
        }
    }

    protected void flushCacheInternal() {
        if (cache != null) {
            cache.flush();
        }
    }

    protected void closeCacheInternal() {
        if (cache != null) {
            cache.close();
            // Cleared after closing, so later cache calls on this worker do nothing.
            cache = null;
        }
    }

    protected ImageCache getCache() {
        return cache;
    }

    public void clearMemoryCache() {
        if (cache != null) {
            cache.clearMemoryCache();
        }
    }
}
