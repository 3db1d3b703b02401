/*
 * Retry button handler for AppClassifyNew: shows the loading layout right away, then after 500 ms
 * on the owner's handler runs the network check and reload.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

class AppClassifyNewRetryClickListener implements OnClickListener {
	final AppClassifyNew owner;

	AppClassifyNewRetryClickListener(AppClassifyNew appClassifyNew) {
		this.owner = appClassifyNew;
	}

	@Override
	public void onClick(View v) {
		owner.loadingLayout.setVisibility(View.VISIBLE);
		owner.handler.postDelayed(new AppClassifyNewRetryRunnable(this), 500);
	}

}
