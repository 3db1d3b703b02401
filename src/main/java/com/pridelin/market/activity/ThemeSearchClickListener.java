/*
 * Handles a tap on the popup's theme entry: it relabels the type and, when the lower-cased input
 * is not empty, starts a page-1 search filtered by type "theme". The popup closes either way.
 */
package com.pridelin.market.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class ThemeSearchClickListener implements View.OnClickListener {

    final AppSearch searchActivity;

    ThemeSearchClickListener(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onClick(View v) {
        searchActivity.typeLabel.setText("动态壁纸");
        String keyword = searchActivity.searchInput.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(searchActivity.context, "请输入关键字!", Toast.LENGTH_SHORT).show();
        } else {
            SearchResultLoadTask task = new SearchResultLoadTask(this.searchActivity, true, Uri.encode(keyword),
                    "http://setup.appmarket.example/newsearch/?keyword=%s&type=%s&page=%d", "theme");
            task.execute(new Integer[] {
                1
            });

            // This key sends later scroll-triggered pages through cacheMap and the type-filtered
            // template.
            searchActivity.keyword="theme";
            this.searchActivity.counter = 3;
        }
        searchActivity.typePopup.dismiss();

    }

}
