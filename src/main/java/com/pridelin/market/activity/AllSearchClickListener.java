/*
 * Handles a tap on the popup's all-types entry: it relabels the type and, when the lower-cased
 * input is not empty, starts an unfiltered page-1 search and resets the shared type state. The
 * popup closes either way.
 */
package com.pridelin.market.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * 实现对搜索类型具体对全部项的点击处理
 */
class AllSearchClickListener implements View.OnClickListener {

    final AppSearch searchActivity;

    AllSearchClickListener(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(View v) {
        searchActivity.typeLabel.setText("全部");
        String keyword = searchActivity.searchInput.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(searchActivity.context, "请输入关键字!", Toast.LENGTH_SHORT).show();
        } else {
            SearchResultLoadTask task = new SearchResultLoadTask(this.searchActivity, true, Uri.encode(keyword),
                    "http://setup.appmarket.example/newsearch/?keyword=%s&page=%d", "");
            task.execute(new Integer[] {
                1
            });
            // An empty keyword makes SearchResultScrollListener page through taskMap, keyed by the
            // typed word, instead of cacheMap.
            searchActivity.keyword="";
            this.searchActivity.counter = 0;
        }
        searchActivity.typePopup.dismiss();

    }

}
