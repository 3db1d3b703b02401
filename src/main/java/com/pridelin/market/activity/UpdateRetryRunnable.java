/*
 * Runs the delayed retry posted by UpdateRetryClickListener: it hides the loading view and then
 * either shows the failure view or starts a new UpdateListLoader.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.pridelin.market.util.NetworkUtils;

class UpdateRetryRunnable implements Runnable {
    final UpdateRetryClickListener listener;

    UpdateRetryRunnable(UpdateRetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // A network type of 0 ends the retry with the failure view shown.
        if (NetworkUtils.getNetworkType(this.listener.update.activity) == 0) {
            this.listener.update.loadingLayout.setVisibility(View.GONE);
            this.listener.update.failLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.listener.update.loadingLayout.setVisibility(View.GONE);
        this.listener.update.failLayout.setVisibility(View.GONE);
        // The new loader is stored in update.loadTask; from API 11 it runs on the thread pool
        // instead of the default serial executor.
        this.listener.update.loadTask = new UpdateListLoader(this.listener.update);
        if (Build.VERSION.SDK_INT >= 11) {
            this.listener.update.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
        } else {
            this.listener.update.loadTask.execute(new Integer[0]);
        }
    }
}
