/*
 * Clears the main activity's downloads first, then asks the shared ActivityStack to finish its
 * fragment activities and after them its other activities.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.util.ActivityStack;

class MainRefreshClickListener implements android.view.View.OnClickListener {

    final ClassifyMainACtivity activity;

    MainRefreshClickListener(ClassifyMainACtivity mainactivity) {
        activity = mainactivity;
    }

    public void onClick(View view) {
        activity.clearDownloads();
        ActivityStack.getInstance().finishFragmentActivities();
        ActivityStack.getInstance().finishActivities();
    }
}
