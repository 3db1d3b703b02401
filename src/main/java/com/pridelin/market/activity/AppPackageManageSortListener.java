/*
 * Click listener that opens the package screen's manage menu, passing the clicked view.
 */
package com.pridelin.market.activity;

import android.view.View;

class AppPackageManageSortListener implements View.OnClickListener {
	final AppPackageManage activity;
	AppPackageManageSortListener(AppPackageManage apppackageman) {
		this.activity = apppackageman;
	}
	@Override
	public void onClick(View v) {
		this.activity.showManageMenu(v);
	}
}
