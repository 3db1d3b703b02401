/*
 * MoreMenu handler that starts the settings screen from the owner's context and then dismisses its
 * popup menu.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsMenuListener implements OnClickListener {
	final MoreMenu owner;

	SettingsMenuListener(MoreMenu moreMenu) {
		this.owner = moreMenu;
	}

	@Override
	public void onClick(View v) {
		AppSettings.start(owner.context);
		owner.popupMenu.dismiss();
	}
}
