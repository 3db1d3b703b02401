/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed; the which
 * argument is ignored.
 */
package com.pridelin.market.control;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

	final AppListAdapter adapter;

	DismissDialogListener(final AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
