/*
 * Splash screen that starts the recommendation service and schedules WelcomeRunnable after two
 * seconds. When a network is available it also runs VersionCheckTask. Results of the prompt and
 * update dialogs return through onActivityResult, which records them in the resultHandled,
 * promptAccepted and updateAccepted flags.
 */
package com.pridelin.market;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.pridelin.bitmapfun.util.ImageFetcher;
import com.pridelin.market.model.VersionInfo;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.recommand.RecommadServer;
import com.pridelin.market.util.NetworkUtils;

public class WelcomeActivity extends BaseActivity {
    Activity activity;
    VersionInfo config;
    ImageFetcher imageFetcher;
    final int requestPrompt = 100;
    final int requestUpdate = 101;
    /**
     * Set true at once when there is no network, since no version check runs then.
     */
    boolean resultHandled = false;
    boolean updateAccepted = false;
    boolean promptAccepted = false;

    public void startRecommendService() {
        if(isFirstLaunch()) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, RecommadServer.class);
        startService(intent);
    }

    /**
     * Returns the stored showKeyName flag, or false when it was never saved. startRecommendService
     * skips the service when this is true.
     */
    public boolean isFirstLaunch() {
    	SharedPreferences prefs = getSharedPreferences(MarketActivity.settingPrefsName, 0);
        boolean firstLaunch = prefs.getBoolean(MarketActivity.showKeyName, false);
        return firstLaunch;
    }

    /**
     * Both request codes mark the result as handled and save the current time as the last update
     * time. Result codes other than -1 and 0 leave the acceptance flags unchanged. Declining the
     * update with 0 closes this screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestPrompt == requestCode) {
            this.resultHandled = true;
            AppHelper.setLastUpdateTime(activity, System.currentTimeMillis());
            if (resultCode == -1) {
                this.promptAccepted = true;
            } else if (resultCode == 0) {
                this.promptAccepted = false;
            }
        } else if (requestUpdate == requestCode) {
            this.resultHandled = true;
            AppHelper.setLastUpdateTime(activity, System.currentTimeMillis());
            if (resultCode == -1) {
                this.updateAccepted = true;
            } else if (resultCode == 0) {
                this.updateAccepted = false;
                finish();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcomeactivity);
        activity = this;
        imageFetcher = ImageFetcher.getInstance(activity);
        startRecommendService();
        new Handler().postDelayed(new WelcomeRunnable(this), 2000L);
        // A network type of 0 skips the version check and counts as already handled.
        if (NetworkUtils.getNetworkType(activity) == 0) {
            this.resultHandled = true;
        } else {
            VersionCheckTask versionCheckTask = new VersionCheckTask(this, true);
            if (Build.VERSION.SDK_INT >= 11) {
                versionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                versionCheckTask.execute("");
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All keys are swallowed while the welcome screen is shown
        return true;
    }

    protected void onResume() {
        super.onResume();
    }
}
