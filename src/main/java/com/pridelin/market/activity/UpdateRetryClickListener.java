/*
 * Shows the loading view on a retry click and, after 500 ms on the screen's handler, runs
 * UpdateRetryRunnable to reload the update list.
 */
package com.pridelin.market.activity;

import android.view.View;

class UpdateRetryClickListener implements View.OnClickListener {
    final AppUpdate update;

    UpdateRetryClickListener(AppUpdate update) {
        this.update = update;
    }

    @Override
    public void onClick(View v) {
        this.update.loadingLayout.setVisibility(View.VISIBLE);
        this.update.handler.postDelayed(new UpdateRetryRunnable(this), 500L);
    }
}
