/*
 * Click handler that dismisses MarketActivity's popup menu and then starts AppSettings with the
 * activity's context2.
 */
package com.pridelin.market;

import com.pridelin.market.activity.AppSettings;

class MarketSettingsClickListener implements android.view.View.OnClickListener {
    final MarketActivity activity;

    MarketSettingsClickListener(MarketActivity marketActivity) {
        activity = marketActivity;
    }

    @Override
    public void onClick(android.view.View view) {
        activity.popupMenu.dismiss();
        AppSettings.start(activity.context2);
    }

}
