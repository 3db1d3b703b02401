/*
 * Android service that creates one DownloadManager in onCreate, stops it in onDestroy, and maps
 * start intents with action com.download.services.IDownloadService onto manager calls chosen by
 * the int extra type, taking the URL from the url extra. Types 3, 4, 5 and 6 need a non-empty URL;
 * other actions and types are ignored.
 */
package com.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.pridelin.market.control.DebugLog;

public class DownloadService extends Service {

    DownloadManager manager;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new DownloadBinder wrapping this service.
        return new DownloadBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new DownloadManager(this);
    }

    @Override
    public void onDestroy() {
        manager.stopManager();
        super.onDestroy();
        DebugLog.error("tag", "tree this is down load Server is onDestory() [cobra] [cobra]");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.download.services.IDownloadService".equals(intent.getAction())) {
            int type = intent.getIntExtra("type", -1);
            String url = intent.getStringExtra("url");
            switch (type) {
                case 2:
                    // Type 2 starts the worker only while the manager's running flag is off.
                    if (!manager.isRunning()) {
                        manager.startWorker();
                    }
                    break;
                case 7:
                    manager.stopManager();
                    break;
                case 3:
                    if (!TextUtils.isEmpty(url)) {
                        manager.pauseTaskByUrl(url);
                        DebugLog.error("tag", "tree this is down pause:" + url);
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(url)) {
                        manager.removeTask(url);
                    }
                    break;
                case 5:
                    if (!TextUtils.isEmpty(url)) {
                        manager.resumeTaskByUrl(url);
                    }
                    break;
                case 6:
                    // Type 6 skips URLs already downloading, queued or paused before addTask does
                    // its storage and limit checks.
                    if (!TextUtils.isEmpty(url) && !manager.isTaskQueued(url)) {
                        manager.addTask(url);
                    }
                    break;
                case 28:
                    manager.decrementNotification();
                    break;
            }
        }
        // Every intent, handled or not, gets the Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
