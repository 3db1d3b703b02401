/*
 * Delayed retry step posted by SpecialHotRetryClickListener. With no network it replaces the
 * loading layout with the failure layout; otherwise it reloads the current category or redisplays
 * its cached list.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

class SpecialHotRetryRunnable implements Runnable {
	final SpecialHotRetryClickListener retryClick;

	SpecialHotRetryRunnable(SpecialHotRetryClickListener specialHot) {
		this.retryClick = specialHot;
	}

	@Override
	public void run() {
		// network type 0 means no connection
		if (NetworkUtils.getNetworkType(retryClick.owner.context) == 0) {
			retryClick.owner.loadingLayout.setVisibility(View.GONE);
			retryClick.owner.networkFailLayout.setVisibility(View.VISIBLE);
		} else {
			retryClick.owner.networkFailLayout.setVisibility(View.GONE);
			AppListResult typeInfo = retryClick.owner.cache
					.get(retryClick.owner.getCategoryName(SpecialClassifyHotGameAndWallPaper.category, SpecialClassifyHotGameAndWallPaper.subIndex));
			// Only a missing cache entry for the current category triggers a full refresh load;
			// cached data is just shown again.
			if (typeInfo == null) {
				retryClick.owner.loadPage(true, true);
			} else {
				retryClick.owner.loadingLayout.setVisibility(View.GONE);
				retryClick.owner.adapter.notifyDataSetChanged();
			}
		}
	}
}
