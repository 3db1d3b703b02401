/*
 * Waits off the main thread until WelcomeActivity's version check is marked handled. It then
 * starts an upgrade download when one is wanted and an apkUrl is present, and either just finishes
 * the activity or opens MarketActivity first.
 */
package com.pridelin.market;

import android.content.Intent;
import android.text.TextUtils;

class WelcomeWaitRunnable implements Runnable {

    final WelcomeRunnable runnable;

    WelcomeWaitRunnable(WelcomeRunnable welcomeRunnable) {
        runnable = welcomeRunnable;
    }

    @Override
    public void run() {
        // wait until the version check has finished
        while (!runnable.activity.resultHandled) {
            try {
                // Polls every 500 ms; an interrupt is printed and the loop keeps waiting.
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        // promptAccepted ends the welcome screen without opening MarketActivity; otherwise a
        // forced update still downloads while the market opens.
        if (runnable.activity.promptAccepted) {
            if (runnable.activity.config != null
                    && !TextUtils.isEmpty(runnable.activity.config.apkUrl))
                UpdateAppService.startUpgrade(
                        runnable.activity.activity,
                        runnable.activity.config.apkUrl);
            runnable.activity.finish();
        } else {
            if (runnable.activity.updateAccepted
                    && runnable.activity.config != null
                    && !TextUtils.isEmpty(runnable.activity.config.apkUrl))
                UpdateAppService.startUpgrade(
                        runnable.activity.activity,
                        runnable.activity.config.apkUrl);
            Intent intent = new Intent(runnable.activity, MarketActivity.class);
            runnable.activity.startActivity(intent);
            runnable.activity.finish();
        }
    }

}
