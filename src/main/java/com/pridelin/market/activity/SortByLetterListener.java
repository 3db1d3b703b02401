/*
 * Switches the app list to sort index 0 when that sort is not already active: it saves the index,
 * sets the title, reloads through loadAppSizes and records sortType 0.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.control.AppHelper;

class SortByLetterListener implements View.OnClickListener {

    final AppManageActivity activity;

    SortByLetterListener(AppManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Choosing the current sort again skips the reload; the popup closes either way.
        if (activity.sortType != 0) { // not already sorted by letter
            AppHelper.setSortIndex(activity.context3, 0);
            activity.sortTitle.setText("按字母排序");
            activity.appManageFragment.loadAppSizes(activity.context3);
            activity.sortType = 0;
        }
        activity.popupMenu.dismiss();
    }
}
