/*
 * Dialog button listener that keeps a reference to the AppManageActivity that created it.
 */
package com.pridelin.market.activity;

import android.content.DialogInterface;

/**
 * 
 * 应用管理 的监听
 * 
 * 
 */
class AppManageDialogListener implements DialogInterface.OnClickListener {
	final AppManageActivity activity;
	AppManageDialogListener(AppManageActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
