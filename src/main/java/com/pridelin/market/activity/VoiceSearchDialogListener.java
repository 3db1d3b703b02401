/*
 * Builds a download task for one fixed package from a hard-coded id, URLs, version and size. It
 * saves the task to the download store with a single zero progress entry, starts it through the
 * activity and registers it with the app object. Each click, whichever button was pressed, builds
 * and starts a new task.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

import com.pridelin.market.download.DownloadTask;

import java.util.HashMap;
import java.util.Map;

class VoiceSearchDialogListener implements DialogInterface.OnClickListener {

    final AppSearch searchActivity;

    VoiceSearchDialogListener(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Holds one entry, key 0 with progress 0, which is passed with the task's current state
        // when saving.
        Map<Integer, Long> progressMap = new HashMap<Integer, Long>();
        progressMap.put(0, (long) 0);
        DownloadTask down = new DownloadTask();
        down.id = "4626";
        down.iconUrl = "http://5.iconhost.example/ico/software/4626.png";
        down.url = "http://setup.appmarket.example/thirdapk/voicesearch.apk";
        down.versionName = "2.1.4";
        down.versionCode = 214;
        down.sizeText = "2.21 MB";
        down.name = "谷歌语音搜索";
        down.type = "software";
        down.typeId = "3";
        down.sourceId = "46";
        down.packageName = "com.google.android.voicesearch";
        searchActivity.downloadStore.saveThreadDownload(down, progressMap, down.state);
        searchActivity.startDownload(down);
        searchActivity.app.addDownloadTask(down);
    }

}
