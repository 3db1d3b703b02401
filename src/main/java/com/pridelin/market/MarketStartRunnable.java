/*
 * Each run starts a new thread running TreeSendRunnable, which receives this runnable so it can
 * reach the activity.
 */
package com.pridelin.market;

class MarketStartRunnable implements Runnable {
    final MarketActivity activity;

    MarketStartRunnable(MarketActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        new Thread(new TreeSendRunnable(this)).start();
    }
}
