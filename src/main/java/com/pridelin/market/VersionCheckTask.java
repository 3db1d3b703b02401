package com.pridelin.market;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.math.BigInteger;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.VersionInfo;

class VersionCheckTask extends AsyncTask {
    final WelcomeActivity activity;
    boolean cbCheckTime = true; 
    VersionCheckTask(WelcomeActivity welcomeActivity, Boolean checkbox) {
        activity = welcomeActivity;
        cbCheckTime = checkbox;
    }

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
            activity.updateAccepted = versionInfo.forceUpdate;
            if (activity.updateAccepted) {   //强制更新
                PackageManager packageManager = activity.activity
                        .getPackageManager();
                try {
                    String currentVersion = packageManager.getPackageInfo(
                            activity.activity.getPackageName(), 0).versionName;
                    if (!TextUtils.isEmpty(versionInfo.versionName)
                            && compareVersions(versionInfo.versionName,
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
                    if (diff > (1000 * 60 * 60 * 24)) { // 一天一次
                        PackageManager packageManager = activity.activity.getPackageManager();
                        try {
                            String currentVersion = packageManager
                                    .getPackageInfo(activity.activity.getPackageName(),
                                            0).versionName;
                            if (!TextUtils.isEmpty(versionInfo.versionName)
                                    && compareVersions(versionInfo.versionName,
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

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            if (p.matches("\\d+") && q.matches("\\d+")) {
                c = new BigInteger(p).compareTo(new BigInteger(q));
            } else {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return checkVersion((String) params[0]);
    }
    @Override
    protected void onPostExecute(Object result) { 
        handleResult((VersionInfo) result);
    }
    

}
