/*
 * Routes download broadcasts to the AppNew fragment's list adapter. handleIntent accepts only the
 * download action and branches on the "type" extra: types 0, 1 and 9 refresh the row for the
 * package in the "url" extra, type 6 refreshes the whole list, and other types are ignored.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;

public class AppNew$MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			handleIntent(intent);
		}
	}

	public AppNew$MyReceiver(AppNew appNew) {
		super();
		this.appNew = appNew;
	}

	private void handleIntent(Intent intent) {
		if (intent == null || !intent.getAction().equals("com.download.activities.Download")) {
			return;
		}
		// A missing extra yields -1, which falls to the default branch.
		int type = intent.getIntExtra("type", -1);

		String pkg = "";
		switch (type) {
		case 0:
			pkg = intent.getStringExtra("url");
			if (!TextUtils.isEmpty(pkg) && appNew.adapter != null) {
				appNew.adapter.refreshItemByPackage(pkg);
			}
			break;
		case 6:
			if (appNew.adapter != null) {
				appNew.adapter.refreshActivity();
			}
			break;
		case 1:
			pkg = intent.getStringExtra("url");
			// Type 1 also looks up the package in the application's task map, only to log its
			// name.
			DownloadTask task = appNew.application.getAppInfoMap().get(
					pkg);
			if (task != null) {
				DebugLog.error("aaa", "app name=" + task.name);
			}
			if (!TextUtils.isEmpty(pkg) && appNew.adapter != null) {
				appNew.adapter.refreshItemByPackage(pkg);
			}
			break;
		case 9:
			pkg = intent.getStringExtra("url");
			if (!TextUtils.isEmpty(pkg) && appNew.adapter != null) {
				appNew.adapter.refreshItemByPackage(pkg);
			}
			break;
		default:
			break;
		}
	}
	
	final AppNew appNew;
}
