/*
 * Starts the app management screen from the main activity's context, then dismisses the popup menu
 * that held this entry.
 */
package com.pridelin.market.activity;

import android.view.View;

class MainManageClickListener implements android.view.View.OnClickListener {

    final ClassifyMainACtivity activity;

    MainManageClickListener(ClassifyMainACtivity mainactivity) {
        activity = mainactivity;
    }

    public void onClick(View view) {
        AppManageActivity.start(activity.context);
        activity.popupMenu.dismiss();
    }
}
