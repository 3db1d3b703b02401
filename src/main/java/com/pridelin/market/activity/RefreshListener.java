/*
 * Menu item handler that dismisses the popup menu and then asks the activity to show its
 * update-all dialog.
 */
package com.pridelin.market.activity;

import android.view.View;

class RefreshListener implements View.OnClickListener {

    final AppManageActivity activity;

    RefreshListener(AppManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.popupMenu.dismiss();
        activity.showUpdateAllDialog();
    }
}
