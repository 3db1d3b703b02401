/*
 * Worker thread that copies the "download_url" intent extra onto the service and, when it is
 * neither null nor empty, downloads it into the APK_PATH ".tmp" file that UpdateHandler later
 * renames to ".apk".
 */
package com.pridelin.market;

import android.content.Intent;
import android.text.TextUtils;

class DownloadThread extends Thread {
    private final Intent intent;
    final UpdateAppService service;

    DownloadThread(UpdateAppService updateAppService, Intent intent1) {
        service = updateAppService;
        intent = intent1;
    }

    @Override
    public void run() {
        service.downloadUrl = intent.getStringExtra("download_url");
        if (!TextUtils.isEmpty(service.downloadUrl)) {
            service.downloadFile(service.downloadUrl, (new StringBuilder(
                    String.valueOf(UpdateAppService.APK_PATH))).append(".tmp")
                    .toString());
        }
    }

}
