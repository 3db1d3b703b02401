/*
 * Menu item handler that sets the download manager's mode to 0 and dismisses its popup menu. It
 * starts no screen.
 */
package com.pridelin.market.activity;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	
	final AppDownLoadManager manager;

	TabClickListener(AppDownLoadManager downLoadManager) {
		manager = downLoadManager;
	}

	@Override
	public void onClick(View view) {
		if (manager.manageType != 0) {
			manager.manageType = 0;
		}
		manager.popupMenu.dismiss();
	}
}
