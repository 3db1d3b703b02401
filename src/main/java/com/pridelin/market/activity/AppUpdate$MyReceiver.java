/*
 * Listens for broadcasts with the action "com.download.activities.Download" and pushes them into
 * the AppUpdate fragment that created it. The integer "type" extra picks what gets refreshed: the
 * fragment adapter's row for the broadcast's "url", the managing activity's download count, or
 * both. AppUpdate.onAttach builds this receiver with itself as the target and registers it, and
 * AppUpdate.onDestroy unregisters it.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;

/**
 * Reads the fragment's adapter, app and manage activity directly, so each refresh acts on whatever
 * those fields hold when the broadcast arrives.
 */
public class AppUpdate$MyReceiver extends BroadcastReceiver {
	final AppUpdate fragment;
    public AppUpdate$MyReceiver(AppUpdate appUpdate){
    	fragment=appUpdate;
    }

    private void handleDownloadIntent(Intent intent) {
    	 
        if (intent != null) {
            if (intent.getAction().equals("com.download.activities.Download")) {
                // A missing "type" extra gives -1, which falls to the default branch and changes
                // nothing.
                int type = intent.getIntExtra("type", -1);

                switch (type) {
                // Type 0 refreshes the url's row and the manager count. Types 1 and 9 refresh only
                // the row, and type 6 refreshes only the count. An empty or missing url skips the
                // row refresh.
                case 0:
                    String url1 = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(url1)) {
                        fragment.adapter.refreshItem(url1);
                        fragment.refreshManageActivity();
                    }
                    break;
                case 1:
                    String url = intent.getStringExtra("url");
                    // The download-task lookup by url only feeds the debug log line. A url with no
                    // task just logs nothing.
                    DownloadTask appinfo=fragment .app.getAppInfoMap().get(url);
                    if (appinfo != null) {
                        DebugLog.error("aaa", " robin " +" 44 app name="+appinfo.name+"time:"+appinfo.time);
                    }
                    
                    if (!TextUtils.isEmpty(url)) {
                        fragment.adapter.refreshItem(url);
                    
                    }                    
                    break;
                case 6:
                    TextUtils.isEmpty(intent.getStringExtra("url"));
                    fragment.refreshManageActivity();
                    break;
                case 9: {
                    String url9 = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(url9)) {
                        fragment.adapter.refreshItem(url9);
                    }                     
                    break;
                }
                default:
                    break;
                }
            }
        }
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		 handleDownloadIntent(intent);
	}

}
