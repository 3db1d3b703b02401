/*
 * Handles the about entry of the game and wallpaper screen's popup menu: starts the about screen
 * from the activity's context, then dismisses that popup.
 */
package com.pridelin.market.activity;

import android.view.View;

class AboutMenuClickListener implements android.view.View.OnClickListener {

    final ClassifyGameAndWallPaperActivity activity;

    AboutMenuClickListener(ClassifyGameAndWallPaperActivity classifygameandwallpaperactivity) {
        activity = classifygameandwallpaperactivity;
    }

    public void onClick(View view) {
        AppAbout.start(activity.context);
        activity.popupMenu.dismiss();
    }
}
