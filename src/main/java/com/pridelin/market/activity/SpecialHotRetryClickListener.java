/*
 * Retry button handler for SpecialClassifyHotGameAndWallPaper: shows the loading layout, then
 * posts SpecialHotRetryRunnable on the owner's handler to run after 500 ms.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

class SpecialHotRetryClickListener implements OnClickListener {
	final SpecialClassifyHotGameAndWallPaper owner;

	SpecialHotRetryClickListener(SpecialClassifyHotGameAndWallPaper specialClassify) {
		this.owner = specialClassify;
	}

	@Override
	public void onClick(View v) {
		owner.loadingLayout.setVisibility(View.VISIBLE);
		owner.handler.postDelayed(new SpecialHotRetryRunnable(this), 500);
	}

}
