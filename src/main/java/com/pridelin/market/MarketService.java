/*
 * Background service that checks for app updates when started and can post an update notification.
 * onStart caches the installed-apps map and opens the download database. Only if notifications are
 * enabled does it launch ServiceLoadTask, which onDestroy cancels if it is still running.
 * filterUpdates trims a server update list to apps installed at an older version and registers a
 * DownloadTask for each survivor in the application's URL-keyed download map.
 */
package com.pridelin.market;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.pridelin.market.activity.AppManageActivity;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MarketService extends Service {

    /**
     * Filled by MyApplication.getInstalledApps, which stores the same map as
     * application.installedMap, the map that filterUpdates reads.
     */
    Map appMap;

    ServiceLoadTask checkTask;
    MyApplication application;
    DownloadDatabase database;
    Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkTask.cancel(true);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent,startId);
        this.context = this;
        application = MyApplication.getInstance();
        appMap = application.getInstalledApps();
        database = new DownloadDatabase(this);
        if(AppHelper.isNotifyEnabled(context)) {
            checkTask = new ServiceLoadTask(this);
            // executeOnExecutor exists only from API 11, so older versions fall back to execute.
            if (Build.VERSION.SDK_INT >= 11) {
                checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                checkTask.execute();
            }
        }
    }

    /**
     * Mutates and returns the same list, or returns null when given null. An entry is removed when
     * its package is not installed, when the installed versionCode is not lower than the offered
     * one, or when a download for its URL already has state 1. Each kept entry gets a fresh
     * DownloadTask in state 7, or in the existing task's state when that is not 7. Any nonzero
     * saved progress is copied onto both the task and the AppInfo.
     */
    public ArrayList filterUpdates (ArrayList updateList) {
        if(updateList != null) {
            int size = updateList.size();
            if(appMap == null) {
                appMap = application.getInstalledApps();
            }
            // Repeated passes, since removing an entry skips the one after it
            for(int i = 0; i < size; i ++) {
                // Example: for [A, B] where A is dropped, remove(0) shifts B to index 0 while j
                // moves to 1, so B is checked only on the next outer pass. Kept entries are
                // revisited on every pass, and each new DownloadTask replaces the earlier one
                // under the same URL.
                for (int j = 0; j < updateList.size(); j ++) {
                    DownloadTask item = application.getAppInfoMap().get(((AppInfo)updateList.get(j)).url);
                    AppRecord record = (AppRecord)application.installedMap.get(((AppInfo)updateList.get(j)).packageName);
                    if(record != null && record.versionCode < ((AppInfo)updateList.get(j)).versionCode) {
                        if(item != null && item.state == 1) {
                            updateList.remove(j);
                        } else {
                            Map map = new HashMap();
                            map.put(0, 0L);
                            DownloadTask download = new DownloadTask();
                            download.name = ((AppInfo)updateList.get(j)).name;
                            download.id = ((AppInfo)updateList.get(j)).id;
                            download.iconUrl = ((AppInfo)updateList.get(j)).iconUrl;
                            download.url = ((AppInfo)updateList.get(j)).url;
                            download.sizeText = ((AppInfo)updateList.get(j)).size;
                            download.versionName = ((AppInfo)updateList.get(j)).versionName;
                            download.packageName = ((AppInfo)updateList.get(j)).packageName;
                            download.description = ((AppInfo)updateList.get(j)).description;
                            download.versionCode = ((AppInfo)updateList.get(j)).versionCode;
                            download.type = ((AppInfo)updateList.get(j)).type;
                            download.state = 7;
                            if(item != null && item.state != 7) {
                                download.state = item.state;
                            }
                            if(item != null && item.progress != 0) {
                                download.progress = item.progress;
                                ((AppInfo)updateList.get(j)).progress = item.progress;
                            }
                            // Locks the map returned by getAppInfoMap, which is the same object
                            // that addDownloadTask writes to.
                            synchronized (application.getAppInfoMap()) {
                                application.addDownloadTask(download);
                            }
                        }
                    } else {
                        updateList.remove(j);
                    }
                }
                if (updateList.size() == 0) {
                    break;
                }
            }
            return updateList;

        } else {
            return updateList;
        }
    }

    /**
     * Does nothing for a count of zero or less. The fixed id makes a later call replace the
     * earlier notification, which cancels itself on tap and opens AppManageActivity.
     */
    public void showUpdateNotification(int updateCount) {
        if(updateCount > 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification noti = new Notification(R.drawable.ic_notiy_icon, "您有" + String.valueOf(updateCount) + "个应用可更新", System.currentTimeMillis());
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            noti.flags |= Notification.FLAG_SHOW_LIGHTS;
            noti.defaults = Notification.DEFAULT_LIGHTS;
            Intent startIntent = new Intent(this, AppManageActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, startIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AppHelper.setLatestEventInfo(noti, this,
                    new StringBuilder(String.valueOf(String.valueOf(updateCount))).append("个应用可更新").toString(),
                    "您下载的应用有更新版本啦，点此更新", contentIntent);
            notificationManager.notify(35333533, noti);
        }
    }
}
