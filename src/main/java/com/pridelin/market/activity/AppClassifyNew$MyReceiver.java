/*
 * Broadcast receiver that refreshes the list of its owning AppClassifyNew fragment when a download
 * broadcast arrives. Every accepted broadcast refreshes the adapter as a whole. For types 0, 1 and
 * 9 it also refreshes the single item named by a non-empty "url" extra.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AppClassifyNew$MyReceiver extends BroadcastReceiver {

    /**
     * Owning fragment. Its listAdapter is dereferenced on every accepted broadcast, so it must
     * already be assigned by then.
     */
    final AppClassifyNew hot;

    public AppClassifyNew$MyReceiver(AppClassifyNew hot) {
        super();
        this.hot = hot;
    }

    private void handleDownload(Intent intent) {
        if (intent == null) {// 这里不处理了
            return;
        }

        String action = intent.getAction();
        // Matches the action in the registration filter, so only that action gets past this point.
        if (!action.equals("com.download.activities.Download")) {// 如果接收到的Intent不是监听的Action，忽略
            return;
        }

        // Becomes -1 when the extra is missing, so only the general refresh below happens.
        int type = intent.getIntExtra("type", -1);
        // Runs for every accepted broadcast, before the type is examined.
        hot.listAdapter.refreshActivity();

        switch (type) {
        case 0:
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                this.hot.listAdapter.refreshItemByPackage(url);// 刷新某一个组件
            }
            break;
        case 1:
            String startedUrl = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(startedUrl)) {
                hot.listAdapter.refreshItemByPackage(startedUrl);// 刷新某一个组件
            }
            break;
        case 6:
            String pausedUrl = intent.getStringExtra("url");
            boolean isPaused = intent.getBooleanExtra("is_paused", false);
            if (!TextUtils.isEmpty(pausedUrl)) {
            }
            break;
        case 9:
            /**
             * 必须检查Intent传递过来的url
             */
            String completeUrl = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(completeUrl)) {
                hot.listAdapter.refreshItemByPackage(completeUrl);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleDownload(intent);

    }

}
