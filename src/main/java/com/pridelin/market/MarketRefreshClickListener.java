/*
 * Click handler that calls the activity's startDownloadService and cleanupOnExit, then asks
 * ActivityStack to finish its fragment activities and after that its other activities.
 */
package com.pridelin.market;

import com.pridelin.market.util.ActivityStack;

class MarketRefreshClickListener implements android.view.View.OnClickListener {
    final MarketActivity activity;

    MarketRefreshClickListener(MarketActivity marketActivity) {
        activity = marketActivity;
    }

    @Override
    public void onClick(android.view.View view) {
        activity.startDownloadService();
        activity.cleanupOnExit();
        ActivityStack.getInstance().finishFragmentActivities();
        ActivityStack.getInstance().finishActivities();
    }

}
