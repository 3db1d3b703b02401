/*
 * Decides what the subject fragment shows on a retry: the failure layout when there is no network,
 * otherwise the categories cached under typeKey(0) bound at once, with a new CategoryDataTask
 * started only on a cache miss.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

class CategoryRefreshRunnable implements Runnable {

	final RetryClickListener refresher;
	
	CategoryRefreshRunnable(RetryClickListener whose) {
		refresher = whose;
	}
	
	public void run() {
		final int networkType = NetworkUtils
				.getNetworkType(refresher.fragment.context);
		// A network type of 0 hides the loading layout and shows the failure layout, and no load
		// is attempted.
		if (networkType == 0) {
			refresher.fragment.suggestLoadingLayout.setVisibility(View.GONE);
			refresher.fragment.networkFailLayout
					.setVisibility(View.VISIBLE);
		} else {
			refresher.fragment.networkFailLayout.setVisibility(View.GONE);
			AppListResult result = (AppListResult) refresher.fragment.app.getLookupMap()
					.get(refresher.fragment.typeKey(0));
			if (result == null) {
				// start load
				refresher.fragment.categoryDataTask =
						new CategoryDataTask(refresher.fragment);
				// From Honeycomb on, execute() runs tasks one at a time on a shared serial
				// executor, so the thread pool is named to let this load run alongside other
				// tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					refresher.fragment.categoryDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					refresher.fragment.categoryDataTask.execute();
				}
			} else {
				refresher.fragment.subjectInfoLayout
						.setVisibility(View.VISIBLE);
				refresher.fragment.suggestLoadingLayout
						.setVisibility(View.GONE);
				refresher.fragment.bindSubjectInfo(result.categories);

			}
		}
	}

}
