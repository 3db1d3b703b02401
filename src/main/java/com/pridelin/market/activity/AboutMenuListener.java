/*
 * Click handler for a MoreMenu item that starts the about screen, then dismisses the owner's popup
 * menu.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

class AboutMenuListener implements OnClickListener {
	final MoreMenu owner;

	AboutMenuListener(MoreMenu moreMenu) {
		this.owner = moreMenu;
	}

	@Override
	public void onClick(View v) {
		AppAbout.start(owner.context);

		owner.popupMenu.dismiss();
	}
}
