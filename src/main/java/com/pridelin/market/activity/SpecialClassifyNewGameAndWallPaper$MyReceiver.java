/*
 * Broadcast receiver for download events that tells the owning fragment's adapter to refresh the
 * item named by the intent's url extra. Only the download action is handled. The int extra "type"
 * selects the case and is -1 when missing.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;

public class SpecialClassifyNewGameAndWallPaper$MyReceiver extends BroadcastReceiver {

    final SpecialClassifyNewGameAndWallPaper owner;

    public SpecialClassifyNewGameAndWallPaper$MyReceiver(SpecialClassifyNewGameAndWallPaper paper) {
        super();
        owner = paper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleDownloadIntent(intent);
    }

    private void handleDownloadIntent(Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals("com.download.activities.Download")) {
                int type = intent.getIntExtra("type", -1);
                // Types 0, 1 and 9 each refresh the adapter with the url extra when it is
                // non-empty. Unknown types, including the -1 default, are ignored.
                switch(type) {
                case 0:
                    String app_path = intent.getStringExtra("url");
                    if(!TextUtils.isEmpty(app_path)){
                        owner.adapter.refreshItemByPackage(app_path);
                    }
                    break;
                case 1:
                    String download_url = intent.getStringExtra("url");
                    // For type 1, the url is also looked up in the application's download-task
                    // map, only to log the task's name. A missing entry skips the log but not the
                    // refresh.
                    DownloadTask info = owner.app.getAppInfoMap().get(download_url);
                    if (info != null) {
                        DebugLog.error("aaa","app name="+info.name);
                    }
                    if(!TextUtils.isEmpty(download_url)){
                        owner.adapter.refreshItemByPackage(download_url);
                    }
                    break;
                case 6:
                    String paused_url = intent.getStringExtra("url");
                    boolean is_paused = intent.getBooleanExtra("is_paused", false);
                    TextUtils.isEmpty(paused_url);
                    break;
                case 9:
                    String complete_url = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(complete_url)){
                        owner.adapter.refreshItemByPackage(complete_url);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
}
