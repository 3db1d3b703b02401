/*
 * Cancels a task's in-app download on a background thread when a DownloadTask2 is registered for
 * its url. It then deletes the task's partial .tmp file if one exists and removes the task's
 * download record by url.
 */
package com.pridelin.market.activity;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;
import com.pridelin.market.download.FileUtils;

class TmpFileCancelThread extends Thread {
	final AppDownLoadManager manager;
	private final DownloadTask task;

	TmpFileCancelThread(final AppDownLoadManager manager, final DownloadTask task) {
		this.manager = manager;
		this.task = task;
	}

	@Override
	public void run() {
		final DownloadTask2 downloadTask = manager.app.getListeners().get(task.url);
		if (downloadTask != null) {
			downloadTask.cancel();
		}

		final String tmpApkPath = AppHelper.appDirPath + task.name + ".tmp";

		final boolean isExist = FileUtils.exists(tmpApkPath);

		if (isExist) {
			FileUtils.deleteFile(tmpApkPath);
		}

		manager.downloadManager.deleteByApkPath(task.url);
	}

}
