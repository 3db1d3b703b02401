/*
 * Menu item handler that switches the download manager to mode 1 and opens the AppPackageManage
 * screen, but only when it is not already in that mode. The popup menu is dismissed either way.
 */
package com.pridelin.market.activity;

import android.content.Intent;
import android.view.View;

class ManageTabClickListener implements View.OnClickListener {
	
	final AppDownLoadManager manager;

	ManageTabClickListener(AppDownLoadManager downLoadManager) {

		manager = downLoadManager;
	}

	@Override
	public void onClick(View view) {
		if (manager.manageType != 1) {
			manager.manageType = 1;
			Intent intent = new Intent();
			intent.setFlags(67108864);
			intent.setClass(manager,
					AppPackageManage.class);
			manager.startActivity(intent);
		}
		manager.popupMenu.dismiss();
	}
}
