/*
 * Dialog button listener that dismisses whichever dialog delivered the click, regardless of which
 * button was pressed.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

class DismissDialogListener4 implements DialogInterface.OnClickListener {

    final AppSearch searchActivity;

    DismissDialogListener4(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
