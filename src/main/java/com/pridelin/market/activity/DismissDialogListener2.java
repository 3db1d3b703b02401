/*
 * Dialog button handler that closes its dialog, whichever button was pressed.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {

	final DownloadListAdapter outer;

	DismissDialogListener2(DownloadListAdapter outer) {
		this.outer = outer;		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
