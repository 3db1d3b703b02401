/*
 * Cancel button handler: stops the package scan task, then closes the package manage screen.
 */
package com.pridelin.market.activity;

import android.view.View;

/**
 * 
 * 卸载程序管理
 * 
 * 
 */
class AppPackageManageCancelListener implements View.OnClickListener {
	final AppPackageManage activity;
	AppPackageManageCancelListener(AppPackageManage apppackageman) {
		this.activity = apppackageman;
	}
	@Override
	public void onClick(View v) {
		activity.loadTask.onCancelled();
		activity.finish();
	}
}
