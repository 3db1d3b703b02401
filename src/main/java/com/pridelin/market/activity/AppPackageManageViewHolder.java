/*
 * Row view holder for the package list. AppPackageAdapter fills these views once when a row is
 * inflated and reads them back from the row's tag on reuse.
 */
package com.pridelin.market.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppPackageManageViewHolder {
	 ImageView icon;
	 RelativeLayout itemButton;
	 TextView nameView;
	 TextView sizeView;
	 TextView stateView;
	 TextView timeView;
	 RelativeLayout uninstallButton;
	 TextView versionView;
	final AppPackageManage activity;
	AppPackageManageViewHolder(AppPackageManage apppackageman) {
		this.activity = apppackageman;
	}
}
