/*
 * Dismisses the dialog whose button was clicked on the detail screen; onClick does not use the
 * stored activity.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

class DetailDismissListener implements DialogInterface.OnClickListener {

    final AppDetailActivity detailActivity;

    DetailDismissListener(AppDetailActivity activity) {
        this.detailActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
