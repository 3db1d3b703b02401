/*
 * Deferred refresh for the activity reached through a DelayedShowClickListener. It uses the
 * network type and the activity's data cache to choose between three outcomes: show the failure
 * layout, fetch new data, or redraw cached data.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

class RefreshRunnable implements Runnable {

    final DelayedShowClickListener owner;

    RefreshRunnable(DelayedShowClickListener delayedshowclicklistener) {
        owner = delayedshowclicklistener;
    }

    public void run() {
        // No network: hide the loading view and show the failure layout
        if (NetworkUtils.getNetworkType(owner.activity.context) == 0) {
            owner.activity.loadingLayout.setVisibility(View.GONE);
            owner.activity.networkFailLayout.setVisibility(View.VISIBLE);
            return;
        }
        owner.activity.networkFailLayout.setVisibility(View.GONE);
        // The cache is keyed by the type name of AppClassifyHot.currentType. A miss calls
        // loadData(true, true); a hit only hides the loading view and redraws the list.
        if (((AppListResult) owner.activity.dataCache.get(owner.activity.getTypeName(AppClassifyHot.currentType))) == null) {
            owner.activity.loadData(true, true);
            return;
        } else {
            owner.activity.loadingLayout.setVisibility(View.GONE);
            owner.activity.listAdapter.notifyDataSetChanged();
            return;
        }
    }
}
