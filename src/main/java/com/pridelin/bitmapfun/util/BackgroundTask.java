package com.pridelin.bitmapfun.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The base of the image workers' background tasks: each takes and returns a plain Object.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Void, Object> {

    /**
     * The executor image loads run on, so that several images load at the same time.
     */
    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
