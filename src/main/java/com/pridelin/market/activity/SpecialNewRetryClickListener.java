/*
 * Retry button handler for SpecialClassifyNewGameAndWallPaper: shows the loading layout, then
 * posts SpecialNewRetryRunnable on the owner's handler to run after 500 ms.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

class SpecialNewRetryClickListener implements OnClickListener {
	final SpecialClassifyNewGameAndWallPaper owner;

	SpecialNewRetryClickListener(SpecialClassifyNewGameAndWallPaper specialClassify) {
		this.owner = specialClassify;
	}

	@Override
	public void onClick(View v) {
		owner.loadingLayout.setVisibility(View.VISIBLE);
		owner.handler.postDelayed(new SpecialNewRetryRunnable(this), 500);
	}

}
