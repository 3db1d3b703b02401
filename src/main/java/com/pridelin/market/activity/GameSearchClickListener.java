/*
 * Handles a tap on the popup's game entry: when the lower-cased input is not empty, it starts a
 * page-1 search filtered by type "game" and records that type on the activity. The popup closes
 * either way.
 */
package com.pridelin.market.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * 实现对搜索类型具体对游戏项的点击处理
 */
class GameSearchClickListener implements View.OnClickListener {

    final AppSearch searchActivity;

    GameSearchClickListener(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(View v) {
        searchActivity.typeLabel.setText("游戏");
        String keyword = searchActivity.searchInput.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(searchActivity.context, "请输入关键字!", Toast.LENGTH_SHORT)
                 .show();
        } else {
            SearchResultLoadTask task = new SearchResultLoadTask(this.searchActivity, true,
                    Uri.encode(keyword), "http://setup.appmarket.example/newsearch/?keyword=%s&type=%s&page=%d", "game");
            task.execute(new Integer[] {
                1
            });
            // Storing "game" makes SearchResultScrollListener fetch later pages with the
            // type-filtered template and look up cacheMap under this key.
            searchActivity.keyword="game";
            searchActivity.counter = 2;
        }
        searchActivity.typePopup.dismiss();

    }

}
