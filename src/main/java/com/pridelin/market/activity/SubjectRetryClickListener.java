/*
 * Retries a subject's list after a failure. When the network type is 0 the failure view is shown
 * again; otherwise cached pages are redisplayed directly, and a full load through loadData starts
 * only when nothing is cached.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

class SubjectRetryClickListener implements View.OnClickListener {
    final AppSubjectItem subject;

    SubjectRetryClickListener(AppSubjectItem item) {
        this.subject = item;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.getNetworkType(this.subject.context) == 0) {
            this.subject.loadingLayout.setVisibility(View.GONE);
            this.subject.networkFailLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.subject.networkFailLayout.setVisibility(View.GONE);
        AppListResult appListResult = (AppListResult) this.subject.app.getSecondaryLookupMap().get(this.subject.getIndex());
        if (appListResult == null) {
            this.subject.loadData(true, true);
        } else {
            this.subject.loadingLayout.setVisibility(View.GONE);
            this.subject.listView.setVisibility(View.VISIBLE);
            this.subject.adapter.setItems(appListResult.apps);
            this.subject.adapter.notifyDataSetChanged();
        }
        // release() runs on both paths once the network check passes, but not when it fails.
        this.subject.adapter.release();
    }
}
