/*
 * Forwards download broadcasts to the AppSubjectItem adapter so the affected rows refresh. For
 * type 9, 0 or 1 with a non-empty url extra, it calls refreshItemByPackage with that string. Other
 * types, including the default -1 when type is absent, change nothing. AppSubjectItem registers it
 * for the com.download.activities.Download action in onCreate and unregisters it in onDestroy.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AppSubjectItem$MyReceiver extends BroadcastReceiver {
	final AppSubjectItem activity;

	public AppSubjectItem$MyReceiver(AppSubjectItem item) {
		activity = item;
	}

	private void handleDownloadIntent(Intent i) {
		if ((i != null)
				&& (i.getAction().equals("com.download.activities.Download"))) {
			switch (i.getIntExtra("type", -1)) {
			case 6:
				String url6 = i.getStringExtra("url");
				boolean isPaused = i.getBooleanExtra("is_paused", false);
				TextUtils.isEmpty(url6);
				break;
			case 9:
				String url9 = i.getStringExtra("url");
				if (!(TextUtils.isEmpty(url9))) {
					activity.adapter
							.refreshItemByPackage(url9);
				}
				break;
			case 0:
				String url0 = i.getStringExtra("url");
				if (!(TextUtils.isEmpty(url0))) {
					activity.adapter
							.refreshItemByPackage(url0);
				}
				break;
			case 1:
				String url1 = i.getStringExtra("url");
				if (!(TextUtils.isEmpty(url1))) {
					activity.adapter
							.refreshItemByPackage(url1);
				}
				break;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleDownloadIntent(intent);
	}
}
