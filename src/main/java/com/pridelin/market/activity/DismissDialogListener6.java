/*
 * Dialog button handler that dismisses the dialog whose button was pressed, whatever button index
 * it receives.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

class DismissDialogListener6 implements android.content.DialogInterface.OnClickListener {

    final UpdateListAdapter owner;

    DismissDialogListener6(UpdateListAdapter updatelistadapter) {
        owner = updatelistadapter;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
