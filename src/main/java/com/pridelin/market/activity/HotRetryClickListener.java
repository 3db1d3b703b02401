/*
 * Retry button handler that shows the loading view at once, then runs HotRetryRunnable 500 ms
 * later on AppHot's UI handler.
 */
package com.pridelin.market.activity;

import android.view.View;

class HotRetryClickListener implements View.OnClickListener {

    final AppHot outer;
    HotRetryClickListener(AppHot outer){

        this.outer = outer;
    }

    @Override
    public void onClick(View view)
    {
        outer.loadingLayout.setVisibility(View.VISIBLE);
        outer.uiHandler.postDelayed(new HotRetryRunnable(this), 500);
    }

}
