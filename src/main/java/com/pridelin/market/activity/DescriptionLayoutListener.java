/*
 * Once the description text has been laid out, reads its line count one time and shows the expand
 * button only when the text runs past four lines; for example, 6 lines shows the button and 4
 * hides it.
 */
package com.pridelin.market.activity;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

class DescriptionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final DetailLoadTask task;
	
	DescriptionLayoutListener(DetailLoadTask dlt) {
		this.task = dlt;
	}
	
	public void onGlobalLayout() {
		if (task.activity.needsLoad) {
			task.activity.contentLineCount = task.activity.appContentLong.getLineCount();
			Log.e("vvv", "1.lineConut="+task.activity.contentLineCount);
			if (task.activity.contentLineCount > 4) {
				task.activity.btnExpandDetail.setVisibility(View.VISIBLE);
			} else if (task.activity.contentLineCount <= 4) {
				task.activity.btnExpandDetail.setVisibility(View.GONE);
			}
			// Clearing the flag makes later layout passes, which still invoke this listener, skip
			// the measurement.
			task.activity.needsLoad = false;
		}
	}
	
}
