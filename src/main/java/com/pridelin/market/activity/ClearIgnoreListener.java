/*
 * Menu item handler that opens the AppIgnore screen with the activity's context3 and then
 * dismisses the popup menu.
 */
package com.pridelin.market.activity;

import android.view.View;

class ClearIgnoreListener implements View.OnClickListener {

    final AppManageActivity activity;

    ClearIgnoreListener(AppManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppIgnore.start(activity.context3);
        activity.popupMenu.dismiss();
    }
}
