/*
 * Opens a detail screen for a tapped download row. It copies the task's fields into a fresh
 * AppInfo and then chooses the screen from the task's type.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;

class DetailClickListener implements OnClickListener {
	final DownloadListAdapter adapter;
	private final DownloadTask task;

	DetailClickListener(final DownloadListAdapter adapter, final DownloadTask task) {
		this.adapter = adapter;
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		final AppInfo info = new AppInfo();
		info.name = task.name;
		info.url = task.url;
		info.id = task.id;
		info.iconUrl = task.iconUrl;
		info.type = task.type;
		info.size = task.sizeText;
		info.description = task.description;
		info.versionCode = task.versionCode;
		info.packageName = task.packageName;
		info.flagA = task.flagA;
		info.kind = task.kind;

		info.flagB = task.flagB;
		info.flagC = task.flagC;

		// A null type opens nothing. "theme" goes to the theme detail screen, and any other type
		// goes to the app detail screen; both receive the adapter's activity as context.
		if (info.type != null) {
			if (!info.type.equals("theme")) {
				AppDetailActivity.start(adapter.activity, info);
			} else {
				AppDetailTheme.startDetail(adapter.activity, info);
			}
		}
	}
}
