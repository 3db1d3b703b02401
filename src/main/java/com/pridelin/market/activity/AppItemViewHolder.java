/*
 * Caches the views of one installed-app row, so getView in InstalledAppsAdapter can rebind a
 * recycled row without looking each view up again.
 */
package com.pridelin.market.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppItemViewHolder {

    final AppManage manage;

    ImageView icon;
    TextView name;
    TextView size;
    TextView time;
    RelativeLayout itemButton;
    RelativeLayout uninstallButton;

    AppItemViewHolder(AppManage appManage) {
        manage = appManage;
    }
}
