/*
 * Menu item that puts the batch screen into mode 1 and closes the popup; no other screen is
 * started here.
 */
package com.pridelin.market.activity;

import android.view.View;

class AppPackageManageBatchInstalledListener implements
		View.OnClickListener {
	final AppPackageManageBatch activity;
	AppPackageManageBatchInstalledListener(AppPackageManageBatch appmanagebatch) {
		this.activity = appmanagebatch;
	}
	@Override
	public void onClick(View v) {
		if (activity.managerType != 1) {
			activity.managerType = 1;
		}
		activity.popupMenu.dismiss();
	}
}
