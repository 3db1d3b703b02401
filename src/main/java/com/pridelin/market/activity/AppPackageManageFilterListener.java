/*
 * Click listener that opens the package screen's batch menu, passing the clicked view.
 */
package com.pridelin.market.activity;

import android.view.View;

class AppPackageManageFilterListener implements View.OnClickListener {
	final AppPackageManage activity;
	AppPackageManageFilterListener(AppPackageManage apppackageman) {
		this.activity = apppackageman;
	}
	@Override
	public void onClick(View v) {
		this.activity.showBatchMenu(v);
	}
}
