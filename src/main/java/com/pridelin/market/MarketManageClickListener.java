/*
 * Click handler that dismisses MarketActivity's popup menu and then starts AppManageActivity with
 * the activity's context2.
 */
package com.pridelin.market;

import com.pridelin.market.activity.AppManageActivity;

class MarketManageClickListener implements android.view.View.OnClickListener {
    final MarketActivity activity;

    MarketManageClickListener(MarketActivity marketActivity) {
        activity = marketActivity;
    }

    @Override
    public void onClick(android.view.View view) {
        activity.popupMenu.dismiss();
        AppManageActivity.start(activity.context2);
    }

}
