/*
 * Dialog button listener whose click handler takes no action, so any closing of the dialog is left
 * to the dialog itself.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final AppSearch searchActivity;

    CancelDialogListener(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
