/*
 * Marks one update as ignored and removes it from the update list at the given position. An
 * existing task gets ignoreStatus 1, then state 2 if it was in state 0 or 3, or state 7 otherwise;
 * it is cancelled and re-added to the application. With no task, a new one is built from the
 * AppInfo with ignoreStatus 1 and state 7. Both paths save the AppInfo, remove the row from both
 * lists, refresh the adapter and the update notification count, and show an empty message once no
 * rows remain.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;

class UpgradeIgnoreClickListener implements android.view.View.OnClickListener {
	private final AppInfo info;
	/**
	 * Index of the row in both the update list and the filtered list; both removals use it, so the
	 * two lists have to line up.
	 */
	private final int position;
	final UpdateListAdapter owner;

	UpgradeIgnoreClickListener(UpdateListAdapter updatelistadapter,
			AppInfo appinfo, int i) {
		owner = updatelistadapter;
		info = appinfo;
		position = i;
	}

	public void onClick(View view) {
		DownloadTask task = owner.update.app.getAppInfoMap().get(info.url);
		if (task != null) {
			task.ignoreStatus = 1;
			if (task.state != 0 && task.state != 3) {
				task.state = 7;
			} else {
				task.state = 2;
			}
			owner.cancelDownload(task);
			owner.update.app.addDownloadTask(task);
			owner.update.downloadStore.saveAppInfo(info);
			owner.update.app.getUpdateList().remove(position);
			owner.update.filteredList.remove(position);
		} else {
			task = new DownloadTask();
			task.packageName = info.packageName;
			task.url = info.url;
			task.id = info.id;
			task.name = info.name;
			task.iconUrl = info.iconUrl;
			task.versionName = info.versionName;
			task.downloadCount = info.downloadCount;
			task.versionCode = info.versionCode;
			task.sizeText = info.size;
			task.md5 = info.md5;
			task.signature = info.signature;
			task.description = info.description;
			task.updateTime = info.updateTime;
			task.ignoreStatus = 1;
			task.state = 7;
			owner.update.app.addDownloadTask(task);
			owner.update.downloadStore.saveAppInfo(info);
			owner.update.app.getUpdateList().remove(position);
			owner.update.filteredList.remove(position);
		}
		owner.notifyDataSetChanged();
		AppHelper.showUpdateNotify(owner.update.activity, owner.getCount());
		// Nothing left to update: show the empty message
		if (owner.getCount() == 0) {
			owner.update.listView.setVisibility(View.GONE);
			owner.update.emptyView.setText("暂无可升级应用");
			owner.update.emptyView.setVisibility(View.VISIBLE);
		}
	}
}
