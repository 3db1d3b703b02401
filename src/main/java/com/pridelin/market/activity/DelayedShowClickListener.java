/*
 * On click the loading layout appears at once, and a RefreshRunnable is posted to the activity's
 * handler so the refresh runs 500 ms later on that handler's thread.
 */
package com.pridelin.market.activity;

import android.view.View;

/*
 * shows the loading layout, then refreshes after 500 ms
 */ 
class DelayedShowClickListener implements android.view.View.OnClickListener {

	final AppClassifyHot activity;
	
	DelayedShowClickListener(AppClassifyHot aph) {
		this.activity = aph;
	}
	
	public void onClick(View v) {
		activity.loadingLayout.setVisibility(View.VISIBLE);
		activity.handler.postDelayed(new RefreshRunnable(this), 500);
	}

}
