/*
 * Delayed retry step posted by AppClassifyNewRetryClickListener. With no network it swaps the
 * loading layout for the failure layout; otherwise it reloads the current type or redisplays its
 * cached list.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

class AppClassifyNewRetryRunnable implements Runnable {
	final AppClassifyNewRetryClickListener retryClick;

	AppClassifyNewRetryRunnable(AppClassifyNewRetryClickListener retryClick) {
		this.retryClick = retryClick;
	}

	@Override
	public void run() {
		// network type 0 means no connection
		if (NetworkUtils.getNetworkType(retryClick.owner.context) == 0) {
			retryClick.owner.loadingLayout.setVisibility(View.GONE);
			retryClick.owner.networkFailLayout.setVisibility(View.VISIBLE);
		} else {
			retryClick.owner.networkFailLayout.setVisibility(View.GONE);
			AppListResult typeInfo = retryClick.owner.dataCache
					.get(retryClick.owner.getTypeName(AppClassifyNew.currentType));
			// Only a missing cache entry triggers a full refresh load; cached data is just shown
			// again.
			if (typeInfo == null) {
				retryClick.owner.loadData(true, true);
			} else {
				retryClick.owner.loadingLayout.setVisibility(View.GONE);
				retryClick.owner.listAdapter.notifyDataSetChanged();
			}
		}
	}
}
