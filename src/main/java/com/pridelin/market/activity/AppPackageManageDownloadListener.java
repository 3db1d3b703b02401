/*
 * Menu item that leaves the package screen for the download manager. Only outside mode 0 does it
 * set mode 0, stop the scan and start AppDownLoadManager with FLAG_ACTIVITY_CLEAR_TOP. That flag
 * brings an existing instance forward by clearing the activities above it. The popup closes in
 * both cases.
 */
package com.pridelin.market.activity;

import android.content.Intent;
import android.view.View;

class AppPackageManageDownloadListener implements View.OnClickListener {
	final AppPackageManage activity;
	AppPackageManageDownloadListener(AppPackageManage apppackageman) {
		this.activity = apppackageman;
	}
	@Override
	public void onClick(View v) {
		if (activity.managerType != 0) {
			activity.managerType = 0;
			activity.loadTask.onCancelled();
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, AppDownLoadManager.class);
			activity.startActivity(intent);
		}
		activity.popupMenu.dismiss();
	}
}
