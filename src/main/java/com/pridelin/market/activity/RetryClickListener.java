/*
 * Handles taps on the network retry button. It reveals the fragment's loading layout, then posts a
 * CategoryRefreshRunnable on subjectInfoHandler after a 500 ms delay.
 */
package com.pridelin.market.activity;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	final SubjectFragment fragment;

	RetryClickListener(SubjectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// reload
		this.fragment.suggestLoadingLayout.setVisibility(View.VISIBLE);
		this.fragment.subjectInfoHandler.postDelayed(new CategoryRefreshRunnable(this),500);
	}
}
