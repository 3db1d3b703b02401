/*
 * Runnable that waits 10 ms unless the app reports being in the background, then sends empty
 * message 1002 to the starting activity's handler.
 */
package com.pridelin.market;

import android.util.Log;

class TreeSendRunnable implements Runnable {
    final MarketStartRunnable owner;
    TreeSendRunnable(MarketStartRunnable marketStartRunnable) {
        owner = marketStartRunnable;
    }
    @Override
    public void run() {
        if (!owner.activity.app.isInBackground()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
                // An interrupted sleep is only printed, and the message is still sent.
                e1.printStackTrace();
            }
        }
        Log.e("tag", "tree this is send to work.....");
        owner.activity.handler.sendEmptyMessage(1002);
    }

}
