/*
 * Shows the loading layout immediately, then posts a DelayedLoadRunnable to the activity's
 * handler, which decides after half a second what to display.
 */
package com.pridelin.market.activity;

import android.view.View;

/**
 * 点击后显示加载框并延迟加载数据的监听器
 */
class ExpandClickListener implements View.OnClickListener {

	final AppRecentHot activity;
	
	ExpandClickListener(AppRecentHot activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadingLayout.setVisibility(View.VISIBLE);
		
		activity.handler.postDelayed(new DelayedLoadRunnable(this), 500); //延迟500毫秒后加载
	}
}
