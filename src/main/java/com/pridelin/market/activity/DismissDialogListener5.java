/*
 * Closes the dialog it is attached to, whichever button was pressed, and does nothing else.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

final class DismissDialogListener5 implements DialogInterface.OnClickListener {

	final AppSubjectDetail activity;
	
	DismissDialogListener5(AppSubjectDetail asd) {
		this.activity = asd;
	}

	public void onClick(DialogInterface dialog, int which) { 
		dialog.dismiss();
		return;
	} 
	
}
