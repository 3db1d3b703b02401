/*
 * Starts the app management screen from the menu's context, then dismisses the MoreMenu popup.
 */
package com.pridelin.market.activity;

import android.view.View;

class MyAppsMenuClickListener implements View.OnClickListener {

	final MoreMenu menu;

	MyAppsMenuClickListener(MoreMenu menu) {
		this.menu = menu;
	}

	public void onClick(View view) {
		AppManageActivity.start(this.menu.context);
		this.menu.popupMenu.dismiss();
	}
}
