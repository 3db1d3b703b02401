/*
 * Handles a tap on the popup's software entry: when the lower-cased input is not empty, it starts
 * a page-1 search filtered by type "software" and records that type on the activity. The popup
 * closes whether or not a search ran.
 */
package com.pridelin.market.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * 实现对搜索类型具体对应用项的点击处理
 */
class SoftwareSearchClickListener implements View.OnClickListener {

    final AppSearch searchActivity;

    SoftwareSearchClickListener(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(View v) {
        searchActivity.typeLabel.setText("应用");
        String keyword = searchActivity.searchInput.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(searchActivity.context, "请输入关键字!", Toast.LENGTH_SHORT)
                 .show();
        } else {
            SearchResultLoadTask task = new SearchResultLoadTask(this.searchActivity, true,
                    Uri.encode(keyword), "http://setup.appmarket.example/newsearch/?keyword=%s&type=%s&page=%d",
                    "software");
            task.execute(new Integer[] {
                1
            });
            // Storing "software" makes SearchResultScrollListener fetch later pages with the
            // type-filtered template and look them up in cacheMap under this key.
            searchActivity.keyword="software";
            searchActivity.counter = 1;
        }
        searchActivity.typePopup.dismiss();

    }

}
