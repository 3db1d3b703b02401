/*
 * Delayed retry step posted by SpecialNewRetryClickListener. With no network it replaces the
 * loading layout with the failure layout; otherwise it reloads the current type or redisplays its
 * cached list.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

class SpecialNewRetryRunnable implements Runnable {
	final SpecialNewRetryClickListener retryClick;

	SpecialNewRetryRunnable(SpecialNewRetryClickListener specialNew) {
		this.retryClick = specialNew;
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
					.get(retryClick.owner.getTypeName(SpecialClassifyNewGameAndWallPaper.category, SpecialClassifyNewGameAndWallPaper.subType));
			// Only a missing cache entry for the current type triggers a full refresh load; cached
			// data is just shown again.
			if (typeInfo == null) {
				retryClick.owner.loadData(true, true);
			} else {
				retryClick.owner.loadingLayout.setVisibility(View.GONE);
				retryClick.owner.adapter.notifyDataSetChanged();
			}
		}
	}
}
