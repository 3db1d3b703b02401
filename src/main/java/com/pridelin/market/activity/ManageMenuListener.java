/*
 * Popup menu handler for SpecialClassifyActivity that opens the app management screen and then
 * dismisses the popup.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ManageMenuListener implements OnClickListener {
	final SpecialClassifyActivity owner;

	ManageMenuListener(SpecialClassifyActivity specialClassifyActivity) {
		this.owner = specialClassifyActivity;
	}

	@Override
	public void onClick(View v) {
		AppManageActivity.start(owner.context);
		owner.popupMenu.dismiss();
	}
}
