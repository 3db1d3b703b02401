/*
 * Dispatches the two message codes the market screen sends to this handler. Code 1001 posts the
 * activity's runnable back onto this handler's queue. Code 1002 shows the recommendation dialog
 * built from the application's stored update results. Any other code is ignored.
 */
package com.pridelin.market;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pridelin.market.recommand.RecommendDialog;

import java.util.ArrayList;

class MarketActivityHandler extends Handler {
    final MarketActivity activity;

    MarketActivityHandler(MarketActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        ArrayList infoList;
        switch(msg.what) {
            case 1001:
                post(activity.runnable);
                break;
            case 1002:
                // The list comes from the shared application, so a list emptied by onLowMemory or
                // clearCaches takes the else branch and is only logged.
                infoList = activity.app.getUpdateResults();
                if (infoList != null && infoList.size() != 0) {
                    RecommendDialog dialog = new RecommendDialog(activity.context2);
                    dialog.showRecommends(activity.app.getUpdateResults());
                    dialog.show();
                    activity.setSettingShow(true);
                    break;
                } else {
                    Log.e("tag", "sam this is have catch a exp...");
                    break;
                }
        }
    }
}
