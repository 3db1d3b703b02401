package com.pridelin.market.activity;

import android.util.Log;
import android.view.View;

import com.pridelin.market.model.AppInfo;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;

/**
 * Moves one row from the ignore list back into the app list. Position is the row's index in
 * ignoredList at the time the listener was built.
 */
class IgnoreClickListener implements View.OnClickListener {

    private final AppInfo appInfo;

    final AppIgnoreAdapter adapter;
    private final int position;

    IgnoreClickListener(AppIgnoreAdapter adapter, AppInfo appInfo, int position) {
        this.adapter = adapter;
        this.appInfo = appInfo;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Restore the app from the ignore list back into the app list
        DownloadTask task = adapter.activity.app.getAppInfoMap().get(appInfo.url);
        // Existing task: progress is reset to 0. Statuses 0 and 3 become 2, and every other status
        // becomes 7. The task is paused either way and appended to the update list.
        if (task != null) {
            task.progress = 0;
            task.ignoreStatus = 0;
            adapter.activity.ignoredList.remove(position);
            if (task.state != 0 &&
                    task.state != 3) {
                task.state = 7;
            } else {
                task.state = 2;
            }
            adapter.activity.app.addDownloadTask(task);
            adapter.cancelDownload(task);
            DebugLog.error("index", "tree index is:" + appInfo.ignoreIndex +
                    "position" + position);
            adapter.activity.app.addToUpdateList(position, appInfo);
            DebugLog.error("nnn", "1.AppIgnore name=" + appInfo.name + ",rate=" + appInfo.rating);
            adapter.activity.dataStore.unignoreApp(appInfo);
        } else {
            // No task: a new one is built with status 7 and appended to the update list. The
            // ignoredList entry is removed last.
            task = new DownloadTask();
            task.name = appInfo.name;
            task.url = appInfo.url;
            task.url = appInfo.url;
            task.url = appInfo.url;
            task.iconUrl = appInfo.iconUrl;
            task.sizeText = appInfo.size;
            task.versionName = appInfo.versionName;
            task.description = appInfo.description;
            task.rating = appInfo.rating;
            task.id = appInfo.id;
            task.type = appInfo.type;
            task.rating = appInfo.rating;
            task.url = appInfo.url;
            task.progress = 0;
            task.state = 7;
            adapter.activity.app.addDownloadTask(task);

            DebugLog.error("index", "tree index is:" + appInfo.ignoreIndex +
                    "position" + position);
            adapter.activity.app.addToUpdateList(appInfo.ignoreIndex, appInfo);
            Log.e("nnn", "2.AppIgnore name=" + appInfo.name + ",rate=" + appInfo.rating);
            adapter.activity.dataStore.unignoreApp(appInfo);
            adapter.activity.ignoredList.remove(position);
        }
        // Runs after both paths so the list reflects the removal.
        adapter.notifyDataSetChanged();
    }
}
