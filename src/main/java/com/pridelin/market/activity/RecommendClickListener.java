/*
 * Recommend entry of the game and wallpaper screen's popup. With wifi enabled and a connected
 * network, it builds a RecommendDialog from the application's update results and shows it.
 * Otherwise it shows a short toast. The popup is dismissed in both cases.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.widget.Toast;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.recommand.RecommendDialog;

class RecommendClickListener implements android.view.View.OnClickListener {

    final ClassifyGameAndWallPaperActivity activity;

    RecommendClickListener(ClassifyGameAndWallPaperActivity classifygameandwallpaperactivity) {
        activity = classifygameandwallpaperactivity;
    }

    public void onClick(View view) {
        if (AppHelper.isWifiEnabled(activity.context) && AppHelper.isNetworkConnected(activity.context)) {
            RecommendDialog recommenddialog = new RecommendDialog(activity.context);
            recommenddialog.showRecommends(activity.app.getUpdateResults());
            recommenddialog.show();
        } else {
            // Duration 0 is the value of Toast.LENGTH_SHORT.
            Toast.makeText(activity.context, "\u8BF7\u5728wifi\u4E0B\u4F7F\u7528\u6B64\u529F\u80FD.", 0).show();
        }
        activity.popupMenu.dismiss();
    }
}
