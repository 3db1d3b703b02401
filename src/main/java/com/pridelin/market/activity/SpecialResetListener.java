/*
 * Reset action for SpecialClassifyActivity: clears downloads through the owner, then asks
 * ActivityStack to finish its fragment activities and then its activities.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.pridelin.market.util.ActivityStack;

class SpecialResetListener implements OnClickListener {
	final SpecialClassifyActivity owner;

	SpecialResetListener(SpecialClassifyActivity specialClassifyActivity) {
		this.owner = specialClassifyActivity;
	}

	@Override
	public void onClick(View v) {
		owner.clearDownloads();
		ActivityStack.getInstance().finishFragmentActivities();
		ActivityStack.getInstance().finishActivities();
	}
}
