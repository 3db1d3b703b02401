/*
 * Switches the app list to sort index 1 when that sort is not already active: it saves the index,
 * sets the title, reloads through loadAppSizes and records sortType 1.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.control.AppHelper;

class SortByTimeListener implements View.OnClickListener {

    final AppManageActivity activity;

    SortByTimeListener(AppManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Choosing the current sort again skips the reload; the popup closes either way.
        if (activity.sortType != 1) { // not already sorted by time
            AppHelper.setSortIndex(activity.context3, 1);
            activity.sortTitle.setText("按时间排序");
            activity.appManageFragment.loadAppSizes(activity.context3);
            activity.sortType = 1;
        }
        activity.popupMenu.dismiss();
    }
}
