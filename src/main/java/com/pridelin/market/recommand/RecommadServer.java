/*
 * Service that, on each start command, launches a FetchRecommendTask against its feed URL; the
 * task filters out installed apps with isPackageInstalled and stops the service when nothing was
 * fetched. Binding is not supported.
 */
package com.pridelin.market.recommand;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

public class RecommadServer extends Service {

    Context context;

    String feedUrl = "http://json.recommend.example/json/bibei/1.json";

    public boolean isPackageInstalled(String pkgName) {

        boolean res = false;

        // Null or empty names count as not installed; otherwise a NameNotFoundException from the
        // package manager means the package is absent.
        if (pkgName != null && !pkgName.equals("")) {
            try {
                context.getPackageManager().getApplicationInfo(
                        pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                res = true;
            } catch (PackageManager.NameNotFoundException e) {
                res = false;
            }
        }

        return res;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onStartCommand, so context is set before any fetch task reads it.
        context = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("tag", "start server////......");
        new FetchRecommendTask(this).execute(new Void[0]);

        return super.onStartCommand(intent, 1, startId);
    }

}
