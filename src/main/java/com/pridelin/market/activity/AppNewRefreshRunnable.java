/*
 * Retry step run after the delay: with no network the failure layout comes back; otherwise a
 * cached result is shown directly or a fresh load is started.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

/**
 * 加载新秀的线程
 * 
 * 
 */
class AppNewRefreshRunnable implements Runnable {
	final AppNewClickListener listener;

	AppNewRefreshRunnable(AppNewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Network type 0 is treated as no connection, so the loading layout is hidden again and
		// the failure layout shown.
		if (NetworkUtils.getNetworkType(listener.activity.context) == 0) {
			listener.activity.loadingLayout.setVisibility(View.GONE);
			listener.activity.networkFailLayout.setVisibility(View.VISIBLE);
		} else {
			AppListResult result = (AppListResult) listener.activity.application
					.getLookupMap().get(listener.activity.getTabName());
			if (result == null) {
				// With no cached page for the current tab, loading starts from scratch.
				listener.activity.loadData(true, true);
			} else {
				listener.activity.loadingLayout.setVisibility(View.GONE);
				listener.activity.networkFailLayout.setVisibility(View.GONE);
				listener.activity.listView.setVisibility(View.VISIBLE);
				listener.activity.adapter.setItemsAndKey(result.apps, "NEW");
				listener.activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
