/*
 * Finishes the AppSubjectChildItem activity when the view this listener is attached to is clicked.
 */
package com.pridelin.market.activity;

import android.view.View;

class FinishClickListener2 implements android.view.View.OnClickListener {

	final AppSubjectChildItem activity;
	
	FinishClickListener2(AppSubjectChildItem aps) {
		this.activity = aps;
	}
	
	public void onClick(View v) {
		activity.finish();
	}

}
