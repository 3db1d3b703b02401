/*
 * Popup menu handler for SpecialClassifyActivity that starts the about screen from the owner's
 * context, then dismisses the popup menu.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

class SpecialAboutListener implements OnClickListener {
	final SpecialClassifyActivity owner;

	SpecialAboutListener(SpecialClassifyActivity specialClassifyActivity) {
		this.owner = specialClassifyActivity;
	}

	@Override
	public void onClick(View v) {
		AppAbout.start(owner.context);

		owner.popupMenu.dismiss();
	}
}
