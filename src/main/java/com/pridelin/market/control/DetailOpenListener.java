/*
 * Opens the detail screen for one list entry when its row is clicked. It chooses AppDetailTheme
 * for entries whose type is "theme" and AppDetailActivity for all others, both started from the
 * adapter's activity.
 */
package com.pridelin.market.control;

import android.view.View;

import com.pridelin.market.activity.AppDetailActivity;
import com.pridelin.market.activity.AppDetailTheme;
import com.pridelin.market.model.AppInfo;

class DetailOpenListener implements View.OnClickListener {

	final AppListAdapter adapter;
	private final AppInfo appInfo;

	DetailOpenListener(final AppListAdapter adapter, final AppInfo appInfo) {
		this.adapter = adapter;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(final View v) {
		// appInfo.type must be non-null, since equals is called on it.
		if (! appInfo.type.equals("theme")) AppDetailActivity.start(adapter.activity, appInfo);
		else {
		    AppDetailTheme.startDetail(adapter.activity, appInfo);
		}
	}
}
