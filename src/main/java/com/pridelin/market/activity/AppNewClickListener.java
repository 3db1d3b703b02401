/*
 * Retry listener for the new-apps list. A click shows the loading layout, then runs
 * AppNewRefreshRunnable on the activity's handler after 500 ms.
 */
package com.pridelin.market.activity;

import android.view.View;

/**
 * 
 * 新秀榜加入网络重试的监听
 * 
 * 
 */
class AppNewClickListener implements View.OnClickListener {
	final AppNew activity;
	AppNewClickListener(AppNew appnew) {
		this.activity = appnew;
	}
	@Override
	public void onClick(View v) {
		activity.loadingLayout.setVisibility(View.VISIBLE);
		activity.handler.postDelayed(new AppNewRefreshRunnable(this), 500);
	}
}
