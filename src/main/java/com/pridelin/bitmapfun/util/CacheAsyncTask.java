package com.pridelin.bitmapfun.util;

/**
 * A simple background task that runs a cache operation of the {@link ImageWorker} in the
 * background.
 */
public class CacheAsyncTask extends BackgroundTask {
  
	final ImageWorker imageWorker;

    protected CacheAsyncTask(ImageWorker imageWorker) {
    	 this.imageWorker = imageWorker;
    }

    @Override
    protected Object doInBackground(Object... params) {
         return runCacheOperation(params);
    }

    // The first parameter selects the operation: 0 clear, 1 init, 2 flush, 3 close
    protected Void runCacheOperation(Object... params) {
    	// params[0] must be an Integer, otherwise a ClassCastException is thrown; codes other than
    	// 0 to 3 do nothing.
    	int valueInt = (Integer) params[0];

		switch (valueInt) {

		case 0:
			imageWorker.clearCacheInternal();
			break;
		case 1:
			imageWorker.initCacheInternal();
			break;
		case 2:
			imageWorker.flushCacheInternal();
			break;
		case 3:
			imageWorker.closeCacheInternal();
			break;
		default:
			break;
		}
		return null;
    }
}
