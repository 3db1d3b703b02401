/*
 * Runs on the activity's handler after ExpandClickListener's delay and decides what the recent-hot
 * screen shows. It shows the network-failure layout when offline, the cached app list for the
 * current type key when one exists, or otherwise starts a fresh load.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

/**
 * 延迟加载新数据的线程
 */
class DelayedLoadRunnable implements Runnable {

	final ExpandClickListener clickListener;
	
	DelayedLoadRunnable(ExpandClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public void run() {
		if (NetworkUtils.getNetworkType(clickListener.activity.context) == 0) { //无网络
			clickListener.activity.loadingLayout.setVisibility(View.GONE);
			clickListener.activity.networkFailLayout.setVisibility(View.VISIBLE);
		} else {
			AppListResult result = (AppListResult) clickListener.activity.app.getLookupMap().get(clickListener.activity.getTypeKey());
			// There is no cached result for this type key, so a full load is started instead.
			if (result == null) {
				clickListener.activity.loadData(true, true);
			} else {
				clickListener.activity.networkFailLayout.setVisibility(View.GONE);
				clickListener.activity.loadingLayout.setVisibility(View.GONE);
				clickListener.activity.listView.setVisibility(View.VISIBLE);
				// Cached results are always shown under the fixed key RECENT.
				clickListener.activity.adapter.setItemsAndKey(result.apps, "RECENT");
				clickListener.activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
