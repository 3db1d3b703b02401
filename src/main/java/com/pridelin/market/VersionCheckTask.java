/*
 * AsyncTask that fetches a VersionInfo from a fixed URL in the background and, back on the main
 * thread, decides whether WelcomeActivity shows the update dialog. A forced update compares
 * versions every time and shows the dialog with code 101; an optional one is checked only when
 * cbCheckTime is true and more than a day has passed since AppHelper's last update time, using
 * code 100. When no VersionInfo arrives, the remote version is not newer, or the day has not
 * passed, it sets activity.resultHandled, which WelcomeWaitRunnable polls.
 */
package com.pridelin.market;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.VersionInfo;

class VersionCheckTask extends AsyncTask {
    final WelcomeActivity activity;
    /**
     * Defaults to true but the constructor overwrites it; a null checkbox throws
     * NullPointerException when unboxed.
     */
    boolean cbCheckTime = true; 
    VersionCheckTask(WelcomeActivity welcomeActivity, Boolean checkbox) {
        activity = welcomeActivity;
        cbCheckTime = checkbox;
    }

    /**
     * The string arguments are ignored; the URL is fixed here and the fetch uses the activity's
     * activity context.
     */
    protected VersionInfo checkVersion(String... string) { 
        //检测升级
        String url = "http://setup.appmarket.example/version.xml"; 
        VersionInfo versionInfo = AppHelper.fetchVersionInfo(activity.activity,
                url);
        return versionInfo;
    }

    protected void  handleResult(VersionInfo versionInfo) {
        super.onPostExecute(versionInfo);
        DebugLog.error("35hwm", "result="+versionInfo);
        if (versionInfo != null) { 
            activity.config = versionInfo;
            // updateAccepted mirrors forceUpdate; it is passed to UpdateDialog and read later by
            // WelcomeWaitRunnable.
            activity.updateAccepted = versionInfo.forceUpdate;
            if (activity.updateAccepted) {   //强制更新
                PackageManager packageManager = activity.activity
                        .getPackageManager();
                try {
                    String currentVersion = packageManager.getPackageInfo(
                            activity.activity.getPackageName(), 0).versionName;
                    // The dialog shows only when the remote versionName is non-empty and
                    // compareVersions ranks it above the installed one; otherwise the check counts
                    // as handled.
                    if (!TextUtils.isEmpty(versionInfo.versionName)
                            && AppHelper.compareVersions(versionInfo.versionName,
                                    currentVersion) > 0)
                        UpdateDialog.show(activity.activity,
                                activity.updateAccepted, 101);
                    else
                        activity.resultHandled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error("35hwm", "cbCheckTime="+cbCheckTime);
                if(cbCheckTime){
                    long diff = System.currentTimeMillis() - AppHelper.getLastUpdateTime(activity.activity);
                    // 1000*60*60*24 = 86,400,000 ms fits in an int; a last update 25 hours ago
                    // (90,000,000 ms) goes on to the version compare, while one 1 hour ago
                    // (3,600,000 ms) just sets resultHandled.
                    if (diff > (1000 * 60 * 60 * 24)) { // 一天一次
                        PackageManager packageManager = activity.activity.getPackageManager();
                        try {
                            String currentVersion = packageManager
                                    .getPackageInfo(activity.activity.getPackageName(),
                                            0).versionName;
                            if (!TextUtils.isEmpty(versionInfo.versionName)
                                    && AppHelper.compareVersions(versionInfo.versionName,
                                            currentVersion) > 0) {
                                UpdateDialog.show(activity.activity,
                                        activity.updateAccepted, 100);
                            } else {
                                activity.resultHandled = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        activity.resultHandled = true;
                    }
                }
               
            }
        } else {
            activity.resultHandled = true;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // execute must get at least one argument, because params[0] is read and cast to String
        // even though checkVersion ignores it.
        return checkVersion((String) params[0]);
    }
    @Override
    protected void onPostExecute(Object result) { 
        handleResult((VersionInfo) result);
    }
    

}
