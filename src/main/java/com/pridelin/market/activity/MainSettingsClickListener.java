/*
 * Starts the settings screen from the main activity's context, then dismisses the popup menu that
 * held the entry.
 */
package com.pridelin.market.activity;

import android.view.View;

class MainSettingsClickListener implements android.view.View.OnClickListener {

    final ClassifyMainACtivity activity;

    MainSettingsClickListener(ClassifyMainACtivity mainactivity) {
        activity = mainactivity;
    }

    public void onClick(View view) {
        AppSettings.start(activity.context);
        activity.popupMenu.dismiss();
    }
}
