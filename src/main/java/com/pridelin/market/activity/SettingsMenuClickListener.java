/*
 * Handles the settings entry of the game and wallpaper screen's popup: starts the settings screen
 * from that activity's context, then dismisses the popup.
 */
package com.pridelin.market.activity;

import android.view.View;

class SettingsMenuClickListener implements android.view.View.OnClickListener {

    final ClassifyGameAndWallPaperActivity activity;

    SettingsMenuClickListener(ClassifyGameAndWallPaperActivity classifygameandwallpaperactivity) {
        activity = classifygameandwallpaperactivity;
    }

    public void onClick(View view) {
        AppSettings.start(activity.context);
        activity.popupMenu.dismiss();
    }
}
