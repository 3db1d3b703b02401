/*
 * Reset action for MoreMenu: starts the update service, clears data through the owner, then asks
 * ActivityStack to finish its fragment activities and activities.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.pridelin.market.util.ActivityStack;

class ResetDataListener implements OnClickListener {
	final MoreMenu owner;

	ResetDataListener(MoreMenu moreMenu) {
		this.owner = moreMenu;
	}

	@Override
	public void onClick(View v) {
		owner.startUpdateService();
		
		
		owner.clearAllData();
		
		
		ActivityStack.getInstance().finishFragmentActivities();
		ActivityStack.getInstance().finishActivities();
	}
}
