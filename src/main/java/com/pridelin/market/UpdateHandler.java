/*
 * Handler that turns download messages into toasts, notifications and the final install step for
 * UpdateAppService. Code 0 marks the start, 1 reports progress, 2 completes the download and -1
 * reports failure; codes 2 and -1 also stop the service. It updates the service's downloading flag
 * and startTime and reads its byte counters, so totalBytes must be nonzero before codes 0 or 1
 * arrive.
 */
package com.pridelin.market;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pridelin.market.control.DebugLog;

import java.io.File;

class UpdateHandler extends Handler {

    final UpdateAppService service;

    UpdateHandler(UpdateAppService updateAppService) {
        service = updateAppService;
    }

    @Override
    public void handleMessage(Message message) {
        DebugLog.error("tag","handle is runing");
        // On an interrupted handler thread every code is skipped, but super.handleMessage still
        // runs.
        if (!Thread.currentThread().isInterrupted()) {
            switch (message.what) {
            case 0:
                service.downloading = true;
                service.startTime = System.currentTimeMillis();
                Toast.makeText(service.context,
                        service.context.getString(R.string.qr_toast_vition_updating),
                        Toast.LENGTH_SHORT).show();
                // The percent is computed in long so 100 * downloadedBytes cannot overflow int
                // past 21,474,836 bytes; 512 of 2048 bytes gives 100 * 512 / 2048 = 25.
                int j = (int) ((100L * (long) service.downloadedBytes)
                        / (long) service.totalBytes);
                service.showNotification(j, false, service.startTime);
                break;
            case 1:
                int k = (int) ((100L * (long) service.downloadedBytes)
                        / (long) service.totalBytes);
                service.showNotification(k, false, service.startTime);
                break;
            case 2:
                service.downloading = false;
                Toast.makeText(service.context,
                        service.context.getString(R.string.file_download_complete),
                        Toast.LENGTH_SHORT).show();
                service.showNotification(100, false, service.startTime);
                // The download wrote to the ".tmp" path and installApk is given the ".apk" path,
                // so the rename has to come first.
                File file = new File((new StringBuilder(
                        String.valueOf(UpdateAppService.APK_PATH))).append(
                        ".tmp").toString());
                String s = (new StringBuilder(String.valueOf(UpdateAppService.APK_PATH))).append(
                        ".apk").toString();
                file.renameTo(new File(s));
                UpdateAppService.installApk(service.context, s);
                service.stopSelf();
                break;
            case -1: 
                service.downloading = false;
                String failed =service.context.getString(R.string.app_name) + service.context
                                .getString(R.string.download_failed1);                
                Toast.makeText(service.context, failed
                                 , Toast.LENGTH_SHORT).show();
                // Failure shows the notification at 0 percent with the second flag set, then stops
                // the service.
                service.showNotification(0, true, service.startTime);
                service.stopSelf();
                break;
            }
        }
        super.handleMessage(message);
    }

}
