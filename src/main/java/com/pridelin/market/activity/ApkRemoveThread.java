/*
 * Deletes a task's downloaded .apk from the app directory on a background thread and removes that
 * path from the app's util map, but leaves the task's download record and map entry in place.
 */
package com.pridelin.market.activity;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;

class ApkRemoveThread extends Thread {
	final AppDownLoadManager manager;
	private final DownloadTask task;

	ApkRemoveThread(final AppDownLoadManager manager, final DownloadTask task) {
		this.manager = manager;
		this.task = task;
	}

	@Override
	public void run() {

		final String apkPath = AppHelper.appDirPath + task.name + ".apk";

		final boolean isExist = FileUtils.exists(apkPath);
		if (isExist) {
			FileUtils.deleteFile(apkPath);
			manager.app.getUtilMap().remove(apkPath);
		}

	}
}
