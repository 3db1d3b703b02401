/*
 * Keeps AppSearch's result list in step with download progress. AppSearch registers this receiver
 * for its download broadcast action in onCreate and removes it in onDestroy. Each matching
 * broadcast carries an integer "type" and a "url" extra. For types 0, 1, 3 and 9 with a non-empty
 * url, the receiver asks the activity's result adapter to refresh the matching row.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridelin.market.download.DownloadTask;

public class AppSearch$MyReciver extends BroadcastReceiver {

	/**
	 * Owning activity; the handler reads its resultAdapter and app fields on every broadcast.
	 */
	final AppSearch activity;

	public AppSearch$MyReciver(AppSearch activity) {
		this.activity = activity;
	}

	private void handleDownloadIntent(Intent intent) {
		if (intent != null) {

			// Broadcasts with any other action are ignored before any extras are read.
			if (intent.getAction().equals("com.download.activities.Download")) {// 保证是我们发来的广播就行

				int type = intent.getIntExtra("type", -1);
				String url = "";
				// A missing "type" extra reads as -1 and, like any other unlisted code, falls to
				// the default branch, so nothing happens. Each refreshing branch skips a null or
				// empty url.
				switch (type) {
				case 0:
					url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url))
						activity.resultAdapter.refreshItemByPackage(url);
					break;
				case 1: {
					url = intent.getStringExtra("url");
					DownloadTask task = activity.app.getAppInfoMap().get(url);
					if (!TextUtils.isEmpty(url))
						activity.resultAdapter.refreshItemByPackage(url);
				}
					break;
				case 3:
					url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url))
						activity.resultAdapter.refreshItemByPackage(url);
					break;
				case 6:
					url = intent.getStringExtra("url");
					intent.getBooleanExtra("is_paused", false);
					TextUtils.isEmpty(url);
					break;
				case 9:
					url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url))
						activity.resultAdapter.refreshItemByPackage(url);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleDownloadIntent(intent);
	}

}
