/*
 * Passes download broadcasts about the app shown on an AppComment screen back to that activity,
 * which redraws its download button from the shared task map.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridelin.market.download.DownloadTask;

public class AppComment$MyReceiver
        extends BroadcastReceiver
{
    /**
     * The screen whose appInfo URL filters broadcasts and whose refreshDownloadState redraws the
     * button. AppComment registers this receiver in onCreate and unregisters it in onDestroy.
     */
    final AppComment activity;

    public AppComment$MyReceiver(AppComment activity)
    {
        this.activity = activity;
    }

    private void handleIntent(Intent intent)
    {
        // The action checked here is the one AppComment's IntentFilter registers.
        if(intent != null && intent.getAction().equals("com.download.activities.Download"))
        {
            int intExtra = intent.getIntExtra("type", -1);
            String appUrl = intent.getStringExtra("url");
            // Broadcasts for any other app's URL are dropped. A missing "type" gives -1, which
            // matches no case. Types 0, 1 and 9 redraw the button from the current task, and type
            // 6 leaves it as it is.
            if(activity.appInfo.url.equals(appUrl)) switch(intExtra)
            {
                case 0:
                    appUrl = intent.getStringExtra("url");
                    if(!TextUtils.isEmpty(appUrl))
                        activity.refreshDownloadState(appUrl);
                    return;
                case 1:
                    appUrl = intent.getStringExtra("url");
                    DownloadTask link = activity.application.getAppInfoMap().get(appUrl);
                    if(!TextUtils.isEmpty(appUrl))
                        activity.refreshDownloadState(appUrl);
                    return;
                case 6:
                    boolean isPause = intent.getBooleanExtra("is_paused", false);
                    TextUtils.isEmpty(appUrl);
                    return;
                case 9:
                    appUrl = intent.getStringExtra("url");
                    if(!TextUtils.isEmpty(appUrl))
                        activity.refreshDownloadState(appUrl);
                    return;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        handleIntent(intent);
    }
}
