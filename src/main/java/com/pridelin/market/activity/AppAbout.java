/*
 * Shows the installed app version and lets the user go back or check for an update. Tapping the
 * update row first checks connectivity and then runs a VersionCheckTask. When an activity result
 * with request code 100 comes back, the last update time is stored. If that result is RESULT_OK
 * and updateInfo holds a non-empty apkUrl, UpdateAppService starts the upgrade. Pause and resume
 * are forwarded to the analytics agent.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pridelin.market.BaseActivity;
import com.pridelin.market.R;
import com.pridelin.market.UpdateAppService;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.VersionInfo;
import com.pridelin.market.util.NetworkUtils;

public class AppAbout extends BaseActivity implements View.OnClickListener {

    LinearLayout backLayout;
    RelativeLayout updateLayout;
    TextView versionText;
    Activity activity;
    /**
     * Request code matched in onActivityResult; a result with any other code is only passed to
     * super.
     */
    final int requestCode = 100;
    /**
     * Read in onActivityResult and null until something assigns it; while it is null, no upgrade
     * is started.
     */
    VersionInfo updateInfo;

    /**
     * Starts this screen with FLAG_ACTIVITY_CLEAR_TOP, so if an instance is already in the task,
     * the activities above it are removed.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, AppAbout.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.requestCode == requestCode) {
            // The time is recorded for every result with this code, cancellations included, before
            // the result code is checked.
            AppHelper.setLastUpdateTime(activity, System.currentTimeMillis());
            // All three must hold: a success result, version info present and a non-empty download
            // URL. Otherwise nothing is downloaded.
            if (resultCode == RESULT_OK && updateInfo != null && !TextUtils.isEmpty(updateInfo.apkUrl)) {
                // ok update
                UpdateAppService.startUpgrade(activity, updateInfo.apkUrl);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
            this.finish();
            break;
        case R.id.about_update:
            int netType = NetworkUtils.getNetworkType(activity);
            // A network type of 0 counts as no connection, so the check is skipped and only a
            // toast is shown.
            if (netType == 0) {
                Toast.makeText(activity, "网络连接不可用", Toast.LENGTH_SHORT).show();
            } else {
                VersionCheckTask task = new VersionCheckTask(this);
                int sdkVersion = Build.VERSION.SDK_INT;
                // The task runs on the default executor with a single empty-string argument.
                task.execute(new String[]{""});
            }

            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_about);
        activity = this;
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        versionText = (TextView) findViewById(R.id.app_version);
        updateLayout = (RelativeLayout) findViewById(R.id.about_update);
        backLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        PackageManager manager = this.getPackageManager();
        // Stays empty if the package lookup fails, and the label then shows only the version
        // prefix.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(getString(R.string.version) + version);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from the agent on resume is swallowed, so it cannot stop the screen
            // from resuming.
            MobclickAgent.b(this);
        } catch (Exception ex) {

        }

    }
}
