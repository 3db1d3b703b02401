package com.pridelin.market.activity;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

    final AppManageActivity activity;

    ConfirmDialogListener(AppManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Confirm button handler: starts updating all apps through the update fragment's adapter.
        activity.appUpdateFragment.adapter.resumeAllDownloads();
    }
}
