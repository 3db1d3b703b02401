/*
 * Handles the manage entry of the game and wallpaper screen's popup: starts the app management
 * screen from that activity's context, then dismisses the popup.
 */
package com.pridelin.market.activity;

import android.view.View;

class ManageMenuClickListener implements android.view.View.OnClickListener {

    final ClassifyGameAndWallPaperActivity activity;

    ManageMenuClickListener(ClassifyGameAndWallPaperActivity classifygameandwallpaperactivity) {
        activity = classifygameandwallpaperactivity;
    }

    public void onClick(View view) {
        AppManageActivity.start(activity.context);
        activity.popupMenu.dismiss();
    }
}
