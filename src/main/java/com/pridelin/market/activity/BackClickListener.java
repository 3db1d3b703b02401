/*
 * Click handler that closes the download-manager screen it was built with by calling finish() on
 * it.
 */
package com.pridelin.market.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	
	final AppDownLoadManager manager;

	BackClickListener(AppDownLoadManager downLoadManager) {
		manager = downLoadManager;
	}

	@Override
	public void onClick(View view) {
		manager.finish();
	}
}
