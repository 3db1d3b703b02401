/*
 * Menu item that stops the running package scan, opens the batch screen and closes the popup.
 */
package com.pridelin.market.activity;

import android.view.View;

class AppPackageManageBatchListener implements View.OnClickListener {
	final AppPackageManage activity;
	AppPackageManageBatchListener(AppPackageManage apppackageman) {
		this.activity = apppackageman;
	}
	@Override
	public void onClick(View v) {
		activity.loadTask.onCancelled();
		AppPackageManageBatch.start(activity.activity);
		activity.popupMenu.dismiss();
	}
}
