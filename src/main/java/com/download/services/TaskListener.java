package com.download.services;

import android.content.Intent;

import com.download.util.DownloadPrefs;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What the manager does as one of its tasks starts, advances and ends: it keeps the task's record
 * (MyApplication's map and DownloadDatabase), the "com.download.activities.Download" broadcasts
 * (6 started, 0 progress, 1 finished, 9 failed) and the notifications up to date. preDownload
 * runs on the manager's thread, the others on the main thread.
 */
public class TaskListener {

    private final DownloadManager manager;
    private long startTime;
    private long lastUpdate;

    public TaskListener(DownloadManager manager) {
        this.manager = manager;
    }

    private com.pridelin.market.download.DownloadTask recordOf(DownloadTask task) {
        return manager.app.getAppInfoMap().get(task.getUrl());
    }

    private void broadcast(int type, String url) {
        Intent i = new Intent("com.download.activities.Download");
        i.putExtra("type", type);
        i.putExtra("url", url);
        manager.context.sendBroadcast(i);
    }

    private void save(com.pridelin.market.download.DownloadTask record) {
        Map<Integer, Long> datas = new HashMap<Integer, Long>();
        datas.put(0, record.downloadedSize);
        manager.taskStore.updateThreadDownload(record, datas, record.state);
        manager.app.addDownloadTask(record);
    }

    /**
     * The task holds its slot under DownloadPrefs "url" + its index among the downloading tasks,
     * the one completeTask and cancelTask clear.
     */
    void preDownload(DownloadTask task) {
        startTime = System.currentTimeMillis();
        DownloadPrefs.setUrl(manager.context, manager.downloadingTasks.indexOf(task), task.getUrl());
        broadcast(6, task.getUrl());
    }

    /**
     * The record follows every step; the rows and the task's own notification at most once a
     * second.
     */
    void updateProcess(DownloadTask task) {
        com.pridelin.market.download.DownloadTask record = recordOf(task);
        if (record != null) {
            record.downloadedSize = task.getDownloadSize();
            record.totalSize = task.getTotalSize();
            long now = System.currentTimeMillis();
            if (now - lastUpdate >= 1000) {
                lastUpdate = now;
                broadcast(0, task.getUrl());
                AppHelper.startProgressThread(manager.context, record, startTime);
            }
        }
    }

    void finishDownload(DownloadTask task) {
        com.pridelin.market.download.DownloadTask record = recordOf(task);
        if (record != null) {
            record.state = 1;
            record.downloadedSize = task.getDownloadSize();
            record.totalSize = task.getTotalSize();
            record.completedTime = System.currentTimeMillis();
            save(record);
            AppHelper.startProgressThread(manager.context, record, startTime);
        }
        manager.removeDownloadingTask(task);
        manager.notificationCount++;
        AppHelper.showCompleteNotify(manager.context, manager.notificationCount, manager.allTasks.size());
        if (FileUtils.soundEnabled && !manager.isSilentMode(manager.context)) {
            try {
                AppHelper.playCompleteSound(manager.context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed task starts again from nothing: its files go, and the record keeps state 3 with no
     * bytes.
     */
    void errorDownload(DownloadTask task, Exception error) {
        error.printStackTrace();
        com.pridelin.market.download.DownloadTask record = recordOf(task);
        if (record != null) {
            record.state = 3;
            record.downloadedSize = 0;
            save(record);
            AppHelper.startProgressThread(manager.context, record, startTime);
        }
        manager.deleteTaskFiles(task);
        manager.completeTask(task);
        AppHelper.showFailNotify(manager.context, manager.getFinishedCount());
    }
}
