/*
 * Broadcast receiver that keeps an open AppDownLoadManager in step with download broadcasts.
 * onReceive forwards to handleIntent, which acts only on the download action and switches on the
 * integer type extra, reading and changing the manager's adapter, the application task map, the
 * database and the download count directly.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;

public class AppDownLoadManager$MyReceiver extends BroadcastReceiver { 
	final AppDownLoadManager manager;

	public AppDownLoadManager$MyReceiver(AppDownLoadManager manager) {
		this.manager = manager;
	}
		
	private void handleIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
	
		if (action.equals("com.download.activities.Download")) {
			// Types 0, 3 and 9 only redraw the row for the given url; type 1 handles a finished
			// download; type 6 reloads the list when the broadcast reports more downloads than the
			// manager holds, e.g. 5 reported against 4. Other types, and a missing type (-1), do
			// nothing.
			switch (intent.getIntExtra("type", -1)) {
			case 0: {
				final String downloadUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(downloadUrl)) {
					manager.adapter.refreshItem(downloadUrl);
				}
				break;
			}
			case 1: {
				// Download finished: install the apk, or drop the record if the file is gone
				final String downloadUrl1 = intent.getStringExtra("url");
				
				// Without a task in the application map there is no name to build the apk path
				// from, so the broadcast is dropped.
				DownloadTask task = manager.app.getAppInfoMap().get(downloadUrl1);
				if (task == null) {
					break;
				}
				
				String apkPath1 ;
				
				if (!TextUtils.isEmpty(downloadUrl1)) {
					manager.adapter.refreshItem(downloadUrl1);
				}
				
				// The apk is looked for under the data directory or the app directory depending on
				// AppHelper.isInstallPhone, named after the task.
				if(AppHelper.isInstallPhone(manager.activity)){
					apkPath1 = AppHelper.dataDirPath + task.name + ".apk";
				}else{
					apkPath1 = AppHelper.appDirPath + task.name + ".apk";
				}
				if (FileUtils.exists(apkPath1)) {
					DebugLog.error("tag","tree this is downlaod type:"+task.statusCode);
					// Tasks the download service ran (statusCode 101) are not installed automatically.
					if(task.statusCode != 101){
						AppHelper.installApk(manager.activity, apkPath1);
					}
				} else {
					// When the file is missing, the database record and the map entry, both keyed
					// by the task url, are dropped before the user is told to download again.
					manager.downloadManager.deleteByApkPath(task.url);
					manager.app.getAppInfoMap().remove(task.url);
					Toast.makeText(
							manager.activity,
							"安装文件已丢失,"
									+ "请重新下载!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 3: {
				String url3 = intent.getStringExtra("url");
				if(!TextUtils.isEmpty(url3)){
					manager.adapter.refreshItem(url3);
				}
				break;
			}
			case 6: {
				String url = intent.getStringExtra("url");
				int count = intent.getIntExtra("downcout", 0);
				DebugLog.error("tag","tree this is down cout hava:"+count);
				if(count > manager.getDownloadCount()){
					manager.loadData();
					manager.needsRefresh = true;
				}
				break;
			}
			case 9: {
				final String downloadUrl9 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(downloadUrl9)) {
					manager.adapter.refreshItem(downloadUrl9);
				}
				break;
			}
			default: {
				break;
			}
			}
		}
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		
		 handleIntent(intent);
	}
}
