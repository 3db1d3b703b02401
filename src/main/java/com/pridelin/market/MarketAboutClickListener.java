/*
 * Click handler that dismisses MarketActivity's popup menu first and then opens AppAbout with the
 * activity's context2.
 */
package com.pridelin.market;

import com.pridelin.market.activity.AppAbout;

class MarketAboutClickListener implements android.view.View.OnClickListener {

    final MarketActivity activity;

    MarketAboutClickListener(MarketActivity marketActivity) {
        activity = marketActivity;
    }

    @Override
    public void onClick(android.view.View view) {
        activity.popupMenu.dismiss();
        AppAbout.start(activity.context2);
    }

}
