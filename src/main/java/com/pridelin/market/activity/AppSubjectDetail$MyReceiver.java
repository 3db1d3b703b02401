/*
 * Listens for download broadcasts with the action "com.download.activities.Download" and repaints
 * the owning detail screen's download controls through refreshState. For type extras 0, 1 and 9 it
 * acts only when the broadcast's "url" extra matches the URL of the app currently shown.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridelin.market.download.DownloadTask;

public  class AppSubjectDetail$MyReceiver extends BroadcastReceiver {
	/**
	 * Owning screen, fixed in the constructor. Its info field filters broadcasts, and its
	 * refreshState and app map are read here.
	 */
	final AppSubjectDetail detail;

	public AppSubjectDetail$MyReceiver(AppSubjectDetail detail) {
		super();
		this.detail = detail;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(intent);
	}
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action.equals("com.download.activities.Download")) {
			String downloadUrl;
			int state = intent.getIntExtra("type", -1);
			switch (state) {
			case 6:
				downloadUrl = intent.getStringExtra("url");
				intent.getBooleanExtra("is_paused", false);
				TextUtils.isEmpty(downloadUrl);
				break;
			case 0:
				downloadUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(downloadUrl)) {
					// The URL match keeps progress for other downloads from repainting this
					// screen. The null check on info runs before the comparison.
					if (detail.info != null && downloadUrl.equals(detail.info.url)) {
						detail.refreshState(downloadUrl);
					}
				}
				break;
			case 9:
				downloadUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(downloadUrl)) {
					if (detail.info != null && downloadUrl.equals(detail.info.url)) {
						detail.refreshState(downloadUrl);
					}
				}
				break;
			case 1:
				downloadUrl = intent.getStringExtra("url");
				DownloadTask bean = detail.app.getAppInfoMap().get(downloadUrl);
				if (!TextUtils.isEmpty(downloadUrl)) {
					if (detail.info != null && downloadUrl.equals(detail.info.url)) {
						detail.refreshState(downloadUrl);
					}
				}
				break;
			}
		}
	}
}
