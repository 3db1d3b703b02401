/*
 * Fetches a fixed remote version file in the background for the About screen, then compares it on
 * the UI thread with the installed app version. Any non-null result is stored on AppAbout as
 * updateInfo. If that version is newer, the update dialog opens; otherwise an up-to-date toast
 * shows.
 */
package com.pridelin.market.activity;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridelin.market.UpdateDialog;
import com.pridelin.market.asynctask.AsyncTaskEx;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.VersionInfo;

class VersionCheckTask extends AsyncTaskEx {

    final AppAbout about;

    VersionCheckTask(AppAbout appAbout) {
        super();
        about = appAbout;
    }

    protected VersionInfo fetchVersionInfo(String[] params) {
        // Parameters are ignored. The version always comes from the same fixed address, using the
        // About screen's activity as context.
        VersionInfo c = AppHelper.fetchVersionInfo(about.activity, "http://setup.appstore.example/version.xml");
        return c;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchVersionInfo((String[])params);
    }

    protected void showVersionResult(VersionInfo c) {
        super.onPostExecute(c);
        // A null result changes nothing: updateInfo keeps its old value and neither the dialog nor
        // the toast appears.
        if (c != null) {
            about.updateInfo = c;
            PackageManager packageManager = about.activity.getPackageManager();
            try {
                String versionName = packageManager.getPackageInfo(about.activity.getPackageName(), 0).versionName;
                // Compared part by part, so "1.10" against an installed "1.9" shows the dialog. An
                // empty server version always falls to the up-to-date toast.
                if (!TextUtils.isEmpty(c.versionName) && AppHelper.compareVersions(c.versionName, versionName) > 0) {
                    UpdateDialog.show(about.activity, false, 100);
                } else {
                    Toast.makeText(about.activity, "当前为最新本版！", Toast.LENGTH_SHORT).show();
                }
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    protected void onPostExecute(Object c) {
        showVersionResult((VersionInfo)c);
    }
}
