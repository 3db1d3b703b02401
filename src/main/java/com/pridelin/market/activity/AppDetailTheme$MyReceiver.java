/*
 * Passes download broadcasts on to the AppDetailTheme it was built with, so the detail screen
 * refreshes only for its own app. The activity registers it for the
 * com.download.activities.Download action. Broadcasts of types 0, 1 and 9 reach refreshProgress
 * only when their url extra matches the shown app's URL.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pridelin.market.download.DownloadTask;

public class AppDetailTheme$MyReceiver extends BroadcastReceiver {
    /**
     * The screen whose appInfo.url filters broadcasts and whose refreshProgress is called.
     */
    final AppDetailTheme theme;

    public AppDetailTheme$MyReceiver(AppDetailTheme theme) {
        super();
        this.theme = theme;
    }

    /**
     * A broadcast is ignored unless its url extra is non-empty, appInfo is set and the url equals
     * appInfo.url, so other apps' tasks never repaint this screen. A missing type extra becomes -1
     * and falls to default.
     */
    private void handleDownloadIntent(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            if(action.equals("com.download.activities.Download")) {
                switch(intent.getIntExtra("type", -1)) {
                case 9:
                    String url3 = intent.getStringExtra("url");
                    if(!TextUtils.isEmpty(url3) && this.theme.appInfo != null && url3.equals(this.theme.appInfo.url)) {
                        this.theme.refreshProgress(url3);
                    }
                    break;
                case 6:
                    String url = intent.getStringExtra("url");
                    boolean isPause = intent.getBooleanExtra("is_paused", false);
                    if(TextUtils.isEmpty(url)) {}
                    break;
                case 1:
                    String url4 = intent.getStringExtra("url");
                    DownloadTask task = this.theme.app.getAppInfoMap().get(url4);
                    if(!TextUtils.isEmpty(url4) && this.theme.appInfo != null && url4.equals(this.theme.appInfo.url)) {
                        this.theme.refreshProgress(url4);
                    }
                    break;
                case 0:
                    String url2 = intent.getStringExtra("url");
                    if(!TextUtils.isEmpty(url2) && this.theme.appInfo != null && url2.equals(this.theme.appInfo.url)) {
                        this.theme.refreshProgress(url2);
                    }
                    break;
                default:
                    break;
                }
            }

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast that matches the registered filter goes through handleDownloadIntent.
        this.handleDownloadIntent(intent);
    }
}
