/*
 * Switches the app list to sort index 2 when that sort is not already active: it saves the index,
 * sets the title, reloads through loadAppSizes and records sortType 2.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.control.AppHelper;

class SortBySizeListener implements View.OnClickListener {

    final AppManageActivity activity;

    SortBySizeListener(AppManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Choosing the current sort again skips the reload; the popup closes either way.
        if (activity.sortType != 2) { // not already sorted by size
            AppHelper.setSortIndex(activity.context3, 2);
            activity.sortTitle.setText("按大小排序");
            activity.appManageFragment.loadAppSizes(activity.context3);
            activity.sortType = 2;
        }
        activity.popupMenu.dismiss();
    }
}
