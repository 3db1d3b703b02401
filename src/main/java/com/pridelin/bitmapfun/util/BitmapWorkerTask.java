package com.pridelin.bitmapfun.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pridelin.market.R;

import java.lang.ref.WeakReference;

/**
 * Loads one image off the UI thread and binds it only if its ImageView still points back to this
 * task.
 */
class BitmapWorkerTask extends BackgroundTask {
    Object data;
    private final WeakReference imageViewReference;
    private ProgressBar progressBar;
    final ImageWorker imageWorker;
    public BitmapWorkerTask(ImageWorker imageWorker, ImageView imageView) {
    	 this.imageWorker = imageWorker;
        imageViewReference = new WeakReference(imageView);
    }
    
    public BitmapWorkerTask(ImageWorker imageWorker, ImageView imageView, ProgressBar progressBar) {
    	 this.imageWorker = imageWorker;
        imageViewReference = new WeakReference(imageView);
        this.progressBar = progressBar;
    }
    /**
     * Background processing.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return loadBitmapInBackground(params);
    }

    /**
     * Fetches the bitmap from the cache or processes it, and wraps it in a drawable.
     */
    protected BitmapDrawable loadBitmapInBackground(Object... params) {
    	
    	Bitmap bitmap = null;
        BitmapDrawable drawable = null;

        Log.d(ImageWorker.TAG, "doInBackground - starting work");

        // Stored so cancelPotentialWork can compare requests. Until this runs, data is null and
        // any new request for the same view cancels this task.
        data = params[0];
        final String dataString = String.valueOf(data);

        // Wait here if work is paused and the task is not cancelled
        synchronized (imageWorker.pauseLock) {
            // Loops because a wakeup may come from notifyAll in handleCancelled or be spurious. An
            // interrupt is swallowed and the condition is checked again.
            while (imageWorker.pauseWork && !isCancelled()) {
                try {
                    imageWorker.pauseLock.wait();
                } catch (InterruptedException e) {}
            }
        }

        // If the image cache is available and this task has not been cancelled by another
        // thread and the ImageView that was originally bound to this task is still bound back
        // to this task and our "exit early" flag is not set then try and fetch the bitmap from
        // the cache
        if (imageWorker.cache != null && !isCancelled() && getAttachedImageView() != null
                && !imageWorker.exitTasksEarly) {
            bitmap = imageWorker.cache.getBitmapFromDiskCache(dataString);
        }

        // If the bitmap was not found in the cache and this task has not been cancelled by
        // another thread and the ImageView that was originally bound to this task is still
        // bound back to this task and our "exit early" flag is not set, then call the main
        // process method (as implemented by a subclass)
        if (bitmap == null && !isCancelled() && getAttachedImageView() != null
                && !imageWorker.exitTasksEarly) {
            bitmap = imageWorker.processBitmap(params[0]);
        }

        // If the bitmap was processed and the image cache is available, then add the processed
        // bitmap to the cache for future use. Note we don't check if the task was cancelled
        // here, if it was, and the thread is still running, we may as well add the processed
        // bitmap to our cache as it might be used again in the future
        if (bitmap != null) {
        	
    		// Before Honeycomb the bitmap is wrapped in a RecyclingBitmapDrawable; from Honeycomb
    		// on, a plain BitmapDrawable is used.
    		if (VersionUtils.hasHoneycomb()) {
    			drawable = new BitmapDrawable(imageWorker.resources, bitmap);
    		} else {
    			drawable = new RecyclingBitmapDrawable(imageWorker.resources, bitmap);
    		}

            if (imageWorker.cache != null) {
            	// Cached even if the task was cancelled meanwhile, so a later request for the same
            	// key can use it.
            	imageWorker.cache.addBitmapToCache(dataString, drawable);
            }
        }

        Log.d(ImageWorker.TAG, "doInBackground - finished work");
        return drawable;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    	if (progressBar != null) {
    		progressBar.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Once the image is processed, associates it to the imageView
     */
    protected void handlePostExecute(BitmapDrawable value) {
        BitmapDrawable drawable = value;

        // If the task has been cancelled, stop everything here.
        if (isCancelled() || imageWorker.exitTasksEarly) {
            drawable = null;
        }

        // Attach the bitmap to the ImageView if the task has not been cancelled
        final ImageView imageView = getAttachedImageView();
        if (drawable != null && imageView != null) {
            Log.d(ImageWorker.TAG, "onPostExecute - setting bitmap");
            imageWorker.fadeInImage(imageView, drawable);
        }
        
        if (progressBar != null) {
        	progressBar.setVisibility(View.GONE);
        	// Show the default picture when nothing could be loaded
        	if (drawable == null && imageView != null) {
				imageView.setImageResource(R.drawable.pic_default_appdetail);
			}
        }
    }

	@Override
	protected void onPostExecute(Object value) {
		this.handlePostExecute((BitmapDrawable) value);
	}

    /**
     * Called when the task is cancelled
     */
    protected void handleCancelled(BitmapDrawable value) {
        super.onCancelled(value);
        // Wakes tasks waiting on pauseLock so a cancelled one can leave its wait loop.
        synchronized (imageWorker.pauseLock) {
            imageWorker.pauseLock.notifyAll();
        }
    }

	@Override
	protected void onCancelled(Object value) {
		this.handleCancelled((BitmapDrawable) value);
	}

    /**
     * Returns the ImageView associated with this task as long as the ImageView's task still
     * points to this task as well. Returns null otherwise.
     */
    private ImageView getAttachedImageView() {
        final ImageView imageView = (ImageView) imageViewReference.get();
        final BitmapWorkerTask bitmapWorkerTask = ImageWorker.getBitmapWorkerTask(imageView);

        // Identity check: if the view was rebound to a newer task, this one gets null and will not
        // set its image.
        if (this == bitmapWorkerTask) {
            return imageView;
        }

        return null;
    }
}
