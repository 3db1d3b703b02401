/*
 * Runs the hot-list retry. When NetworkUtils reports network type 0, it shows the network-failure
 * view. When the tab has no cached result, it starts a full load with the loading view shown.
 * Otherwise it redraws the list from the cached apps without fetching.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

class HotRetryRunnable implements Runnable {

	final HotRetryClickListener outer;

	HotRetryRunnable(HotRetryClickListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		if (NetworkUtils.getNetworkType(outer.outer.context) == 0) {
			outer.outer.loadingLayout.setVisibility(View.GONE);
			outer.outer.networkFailLayout.setVisibility(View.VISIBLE);
			return;
		}
		AppListResult result = (AppListResult) outer.outer.app.getLookupMap()
				.get(outer.outer.getTabName());
		if (result == null) {
			outer.outer.loadList(true, true);
			return;
		}
		outer.outer.loadingLayout.setVisibility(View.GONE);
		outer.outer.networkFailLayout.setVisibility(View.GONE);
		outer.outer.hotList.setVisibility(View.VISIBLE);
		outer.outer.adapter.setItemsAndKey(result.apps, "HOT");
		outer.outer.adapter.notifyDataSetChanged();
	}
}
