/*
 * Menu item that switches the batch screen to download management: only when not already in mode 0
 * does it set the mode and open the download manager. The popup closes either way.
 */
package com.pridelin.market.activity;

import android.view.View;

class AppPackageManageBatchDownloadListener implements
		View.OnClickListener {
	final AppPackageManageBatch activity;
	AppPackageManageBatchDownloadListener(AppPackageManageBatch appmanagebatch) {
		this.activity = appmanagebatch;
	}
	@Override
	public void onClick(View v) {
		if (activity.managerType != 0) {
			activity.managerType = 0;
			AppDownLoadManager.start2(activity.context);
		}
		activity.popupMenu.dismiss();
	}
}
