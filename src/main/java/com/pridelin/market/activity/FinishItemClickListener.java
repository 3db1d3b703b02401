/*
 * Finishes the AppSubjectItem activity when the view this listener is attached to is clicked.
 */
package com.pridelin.market.activity;

import android.view.View;

class FinishItemClickListener implements android.view.View.OnClickListener {

	final AppSubjectItem activity;
	
	FinishItemClickListener(AppSubjectItem asi) {
		this.activity = asi;
	}
	
	public void onClick(View v) {
		activity.finish();
	}

}
