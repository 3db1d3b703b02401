/*
 * Opens the detail screen for one app row of the update list. If the application's task map holds
 * a download task for the app's URL, it first logs that task's package name and state as an
 * error-level debug line. The detail screen opens whether or not a task exists.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;

class TreeLaunchClickListener implements android.view.View.OnClickListener {
    private final AppInfo info;
    final UpdateListAdapter owner;

    TreeLaunchClickListener(UpdateListAdapter updatelistadapter, AppInfo appinfo) {
        owner = updatelistadapter;
        info = appinfo;
    }

    public void onClick(View view) {
        DownloadTask task = owner.update.app.getAppInfoMap().get(info.url);
        // Apps without a download task are not in the map
        if (task != null) {
            DebugLog.error("tag", (new StringBuilder("tree luanch")).append(task.packageName).append("state:").append(task.state).toString());
        }
        AppDetailActivity.start(owner.update.activity, info);
    }
}
