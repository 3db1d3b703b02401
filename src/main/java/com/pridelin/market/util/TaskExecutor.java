package com.pridelin.market.util;

import android.os.AsyncTask;

public class TaskExecutor {

	/**
	 * Runs the task on the shared thread pool, so it does not wait behind other tasks.
	 */
	public static void execute(AsyncTask<String, ?, ?> task, String[] args) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
	}

}
