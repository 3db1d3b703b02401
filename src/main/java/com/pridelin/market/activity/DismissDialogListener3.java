/*
 * Dialog button handler that only dismisses the dialog, whatever button index it receives, and
 * changes nothing on the adapter.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener {

    final AppIgnoreAdapter adapter;

    DismissDialogListener3(AppIgnoreAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
