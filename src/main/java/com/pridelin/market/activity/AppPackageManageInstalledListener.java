/*
 * Menu item that sets the package screen to mode 1 if it isn't already, then closes the popup.
 */
package com.pridelin.market.activity;

import android.view.View;

class AppPackageManageInstalledListener implements View.OnClickListener {
	final AppPackageManage activity;
	AppPackageManageInstalledListener(AppPackageManage apppackageman) {
		this.activity = apppackageman;
	}
	@Override
	public void onClick(View v) {
		if (activity.managerType != 1) {
			activity.managerType = 1;
		}
		activity.popupMenu.dismiss();
	}
}
