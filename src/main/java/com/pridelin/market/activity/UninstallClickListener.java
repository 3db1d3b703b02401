/*
 * Uninstall button handler for one installed-app row: it records the row position in
 * manage.selectedIndex, then asks AppHelper to uninstall the record's package.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppRecord;
import com.pridelin.market.control.AppHelper;

class UninstallClickListener implements View.OnClickListener {

    /**
     * The position captured when the row was bound; if items change before the click, it no longer
     * points at this record.
     */
    private final int position;
    private final AppRecord installedInfo;

    final InstalledAppsAdapter adapter;

    UninstallClickListener(InstalledAppsAdapter adapter, int position, AppRecord installedInfo) {
        this.adapter = adapter;
        this.position = position;
        this.installedInfo = installedInfo;
    }

    @Override
    public void onClick(View view) {
        // selectedIndex is written first, whatever uninstallApp then does with the request.
        adapter.manage.selectedIndex = position;
        AppHelper.uninstallApp(adapter.manage.context, installedInfo.packageName);
    }
}
