/*
 * Background thread that fills the application's installedMap with the map
 * AppHelper.getInstalledApps builds from the application context.
 */
package com.pridelin.market;

import com.pridelin.market.control.AppHelper;

class AppInitThread extends Thread {
    final MyApplication application;
    AppInitThread(MyApplication application1) {
        application = application1;
    }

    @Override
    public void run() {
        application.installedMap = AppHelper.getInstalledApps(application.context);
    }

}
