/*
 * Click listener on the batch screen that opens its manage menu, passing the clicked view to
 * showManageMenu.
 */
package com.pridelin.market.activity;

import android.view.View;

/**
 * 
 * 批量卸载
 * 
 * 
 */
class AppPackageManageBatchSortListener implements View.OnClickListener {
	final AppPackageManageBatch activity;
	AppPackageManageBatchSortListener(AppPackageManageBatch appmanagebatch) {
		this.activity = appmanagebatch;
	}
	@Override
	public void onClick(View v) {
		AppPackageManageBatch.showManageMenu(activity, v);
	}
}
