/*
 * Runs off the UI thread to delete a task's downloaded .apk in the app directory when it exists,
 * drop that path from the app's util map, and then remove the task's download record keyed by its
 * url.
 */
package com.pridelin.market.activity;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;

class ApkDeleteThread extends Thread {
	final AppDownLoadManager manager;
	private final DownloadTask task;

	ApkDeleteThread(final AppDownLoadManager manager, final DownloadTask task) {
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
		manager.downloadManager.deleteByApkPath(task.url);
	}
}
