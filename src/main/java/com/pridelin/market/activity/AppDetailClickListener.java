/*
 * Row click handler that opens the detail screen for the one app it was built with, reaching the
 * launching context through the adapter's activity.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppInfo;

class AppDetailClickListener implements View.OnClickListener {

    private final AppInfo appInfo;

    final AppIgnoreAdapter adapter;

    AppDetailClickListener(AppIgnoreAdapter adapter, AppInfo appInfo) {
        this.adapter = adapter;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(View view) {
        AppDetailActivity.start(this.adapter.activity.activity, appInfo);
    }
}
