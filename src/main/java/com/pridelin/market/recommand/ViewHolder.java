/*
 * Holds one row's icon, name and check box so that getView looks them up only once per inflated
 * row.
 */
package com.pridelin.market.recommand;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	ImageView icon;
	TextView name;
	CheckBox check;

	final AppListAdapter adapter;

	ViewHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}

}
