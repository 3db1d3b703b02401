/*
 * Click handler that opens a RecommendDialog filled with the application's update results when
 * Wi-Fi is on and a network is available, and otherwise shows a short toast; the popup menu is
 * dismissed in both cases.
 */
package com.pridelin.market;

import android.widget.Toast;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.recommand.RecommendDialog;

class MarketWifiClickListener implements android.view.View.OnClickListener {
    final MarketActivity activity;

    MarketWifiClickListener(MarketActivity marketActivity) {
        activity = marketActivity;
    }

    @Override
    public void onClick(android.view.View view) {
        boolean flag;        
        // Both checks must pass, so Wi-Fi switched on without a usable connection still gets the
        // toast.
        if (AppHelper.isWifiEnabled(activity.context2) && AppHelper.isNetworkAvailable(activity.context2))
            flag = true;
        else
            flag = false;
        if (flag) {
            RecommendDialog recommendDialog = new RecommendDialog(
                    activity.context2);
            recommendDialog.showRecommends(activity.app.getUpdateResults());
            recommendDialog.show();
        } else {
            Toast.makeText(activity.context2, "请在wifi下使用此功能.", Toast.LENGTH_SHORT)
                    .show();
        }
        activity.popupMenu.dismiss();
    }

}
