/*
 * Runnable that starts a new thread for WelcomeWaitRunnable, so its polling never blocks the
 * thread running this.
 */
package com.pridelin.market;

class WelcomeRunnable implements Runnable {
    final WelcomeActivity activity;
    
    WelcomeRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        (new Thread(new WelcomeWaitRunnable(this))).start();
    }

}
