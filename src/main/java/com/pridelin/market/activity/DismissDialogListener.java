/*
 * Dialog button handler that dismisses the dialog that was clicked. The stored AppDetailTheme and
 * the which argument are not read.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final AppDetailTheme theme;

	DismissDialogListener(AppDetailTheme appDetailTheme) {
	this.theme = appDetailTheme;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
    }
}
