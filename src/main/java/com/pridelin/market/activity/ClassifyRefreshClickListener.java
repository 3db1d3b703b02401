/*
 * On click, releases the activity's resources first, then asks the shared ActivityStack to finish
 * its fragment activities and after them its other activities.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.util.ActivityStack;

class ClassifyRefreshClickListener implements android.view.View.OnClickListener {

    final ClassifyGameAndWallPaperActivity activity;

    ClassifyRefreshClickListener(ClassifyGameAndWallPaperActivity classifygameandwallpaperactivity) {
        activity = classifygameandwallpaperactivity;
    }

    public void onClick(View view) {
        activity.releaseResources();
        ActivityStack.getInstance().finishFragmentActivities();
        ActivityStack.getInstance().finishActivities();
    }
}
