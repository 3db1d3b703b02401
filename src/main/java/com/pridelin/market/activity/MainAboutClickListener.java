/*
 * Starts the about screen from the main activity's context, then dismisses the popup menu that
 * held this entry.
 */
package com.pridelin.market.activity;

import android.view.View;

class MainAboutClickListener implements android.view.View.OnClickListener {
    final ClassifyMainACtivity activity;

    MainAboutClickListener(ClassifyMainACtivity mainactivity) {
        activity = mainactivity;
    }

    public void onClick(View view) {
        AppAbout.start(activity.context);
        activity.popupMenu.dismiss();
    }
}
