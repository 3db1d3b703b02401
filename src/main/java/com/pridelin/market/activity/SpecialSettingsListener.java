/*
 * Popup menu handler for SpecialClassifyActivity that starts the settings screen from the owner's
 * context and then dismisses the popup.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

class SpecialSettingsListener implements OnClickListener {
	final SpecialClassifyActivity owner;

	SpecialSettingsListener(SpecialClassifyActivity specialClassifyActivity) {
		this.owner = specialClassifyActivity;
	}

	@Override
	public void onClick(View v) {
		AppSettings.start(owner.context);
		owner.popupMenu.dismiss();
	}
}
