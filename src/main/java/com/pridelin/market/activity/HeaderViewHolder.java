/*
 * Caches the section header views that getView2 fills, so a recycled header can be rebound without
 * looking them up again.
 */
package com.pridelin.market.activity;

import android.widget.RelativeLayout;
import android.widget.TextView;

class HeaderViewHolder {

    final AppManage manage;

    RelativeLayout catalogLayout;
    TextView catalogText;

    HeaderViewHolder(AppManage appManage) {
        manage = appManage;
    }
}
