/*
 * Row view holder for the batch screen, caching one row's icon, text views and selection checkbox
 * so a recycled row needn't look them up again.
 */
package com.pridelin.market.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class AppPackageManageBatchViewHolder {
	 ImageView icon;
	 TextView nameView;
	 TextView sizeView;
	 TextView stateView;
	 TextView timeView;
	 TextView versionView;
	 CheckBox checkBox;
	final AppPackageManageBatch activity;
	AppPackageManageBatchViewHolder(AppPackageManageBatch apppackages) {
		this.activity = apppackages;
	}
}
