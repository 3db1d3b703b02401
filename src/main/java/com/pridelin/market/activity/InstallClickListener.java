/*
 * Handles a tap on a completed row's install area. If the task's .apk is in the app directory, it
 * launches the installer, for statusCode 101 only after the manager's version check. If the file
 * is missing, it deletes the task's download record and shared-map entry and tells the user to
 * download again.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;

class InstallClickListener implements OnClickListener {
	final DownloadListAdapter adapter;
	private final DownloadTask task;

	InstallClickListener(final DownloadListAdapter adapter, final DownloadTask task) {
		this.adapter = adapter;
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		final String filePath = AppHelper.appDirPath + task.name + ".apk";
		if (FileUtils.exists(filePath)) {
			// For statusCode 101 (set by the service) the manager's check decides: results 1 and 2 install, while 0, 3
			// and 4 only show a message. Other codes install directly.
			if (task.statusCode == 101) {
				int ret = adapter.manager.checkInstallStatus(adapter.activity, task.packageName, task.versionCode,
						task.sizeText);
				switch (ret) {
				case 0:
					adapter.manager.showToast(adapter.activity, "已安装过了");
					break;
				case 1:
					AppHelper.installApk(adapter.activity, filePath);
					break;
				case 2:
					AppHelper.installApk(adapter.activity, filePath);
					break;
				case 3:
					adapter.manager.showToast(adapter.activity, "安装文件已破损");
					break;
				case 4:
					adapter.manager.showToast(adapter.activity, "已安装新版本");
					break;
				default:
					break;
				}

			} else {
				AppHelper.installApk(adapter.activity, filePath);
			}
		} else {
			// The task is removed from both the database and the in-memory map keyed by url, so it
			// drops out of the shared map that queryTasks builds the list from.
			adapter.helper.deleteByApkPath(task.url);
			adapter.manager.app.getAppInfoMap().remove(task.url);
			Toast.makeText(adapter.activity, "安装文件已丢失,请重新下载!", Toast.LENGTH_SHORT).show();
		}
	}
}
