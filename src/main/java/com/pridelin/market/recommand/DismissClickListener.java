/*
 * Button handler that only dismisses the dialog that was clicked; RecommendDialog uses it for its
 * Wi-Fi warning.
 */
package com.pridelin.market.recommand;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final RecommendDialog dialog;

	DismissClickListener(final RecommendDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
	}

}
