/*
 * Holder for the header row's catalog text and layout, built once per inflated header view.
 */
package com.pridelin.market.activity;

import android.widget.RelativeLayout;
import android.widget.TextView;

class AppPackageManageHeaderHolder {
	TextView catalogText;
	RelativeLayout catalogLayout;
	final AppPackageManage activity;
	AppPackageManageHeaderHolder(AppPackageManage apppackageman) {
		this.activity = apppackageman;
	}
}
