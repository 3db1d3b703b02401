/*
 * Loads the next page of search results when the list is scrolled near its end. onScroll records
 * on the activity the index just past the last visible row and the total row count.
 * onScrollStateChanged compares the two and, if no load is running, asks SearchResultLoadTask for
 * the page after the cached one. The activity's keyword chooses the path: a type name pages the
 * cacheMap entry through the type-filtered template, and an empty keyword pages the taskMap entry
 * for the typed word.
 */
package com.pridelin.market.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// 搜索结果的滑动效果
class SearchResultScrollListener implements AbsListView.OnScrollListener {

    final AppSearch searchActivity;

    SearchResultScrollListener(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, a first visible row of 12 with 8 visible rows gives 20.
        searchActivity.searchFlag = firstVisibleItem + visibleItemCount;
        searchActivity.resultFlag = totalItemCount;
        DebugLog.error("ccc", "onScroll " + searchActivity.searchFlag + ":" + searchActivity.resultFlag); 
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        DebugLog.error("mmm", "onScrollStateChanged "  + searchActivity.searchFlag
                + ":" + searchActivity.resultFlag + ":" + scrollState);
        // Triggers within three rows of the end; with 20 total rows, any searchFlag of 17 or more
        // qualifies.
        if (searchActivity.searchFlag >= searchActivity.resultFlag - 3) {
            if (!searchActivity.keyword.equals("")) {
                AppListResult typeInfo = (AppListResult) searchActivity.cacheMap
                        .get(searchActivity.keyword);
                // A missing cached result means no search has run for this type yet, and a true
                // loaded flag means a request is in flight; in either case nothing happens.
                if (typeInfo != null && !searchActivity.loaded) {
                    String mKey = "";
                    String key = searchActivity.searchInput.getText().toString().toLowerCase();
                    if (TextUtils.isEmpty(key)) {
                        Toast.makeText(searchActivity.context, "请输入关键字!", Toast.LENGTH_SHORT).show();
                    } else {

                        searchActivity.searchHistory.addHistory(key, System.currentTimeMillis());
                        searchActivity.showSearchWords();
                        searchActivity.toggleKeyboard(false);

                        System.out.println("tree this is run5");
                        try {
                            mKey = URLEncoder.encode(key, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        int pages = Integer.valueOf(AppHelper.getPages());
                        DebugLog.debug("mmm", "tree is kkkkk is run" + pages);
                        DebugLog.debug("mmm", "1.typeInfo.pageindex=" + typeInfo.pageIndex);
                        DebugLog.debug("mmm", "1.pages=" + pages);
                        // Once the cached pageIndex reaches the page count, for example 3 of 3, no
                        // request is made and hideHotWords is called instead; at 2 of 3, page 3 is
                        // requested.
                        if (typeInfo.pageIndex >= pages) {
                            searchActivity.hideHotWords();
                        } else {
                            // replace is false, so the task appends to the cached list instead of
                            // rebuilding it.
                            SearchResultLoadTask task = new SearchResultLoadTask(searchActivity,false, mKey,
                                    "http://setup.appmarket.example/newsearch/?keyword=%s&type=%s&page=%d",
                                    searchActivity.keyword);
                            task.execute(new Integer[] {typeInfo.pageIndex + 1});
                        }
                    }
                }
            } else {
                String mKey = "";
                String key = searchActivity.searchInput.getText().toString().toLowerCase();
                // Looked up by the same lower-cased input text that SearchResultLoadTask used as
                // the taskMap key, so editing the box after a search finds no entry and stops
                // paging.
                AppListResult typeInfo = (AppListResult) searchActivity.taskMap.get(key);
                if (typeInfo != null && !searchActivity.loaded) {
                    searchActivity.loadingLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(key)) {
                        Toast.makeText(searchActivity.context, "请输入关键字!", Toast.LENGTH_SHORT).show();
                    } else {

                        searchActivity.searchHistory.addHistory(key, System.currentTimeMillis());
                        searchActivity.showSearchWords();
                        searchActivity.toggleKeyboard(false);

                        try {
                            mKey = URLEncoder.encode(key, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        int pages = Integer.valueOf(AppHelper.getPages());
                        DebugLog.error("mmm", "2.typeInfo.pageindex=" + typeInfo.pageIndex);
                        DebugLog.error("mmm", "2.pages=" + pages);
                        if (typeInfo.pageIndex >= pages) {
                            searchActivity.hideHotWords();
                        } else {
                            // Same next-page rule as the typed branch, with the unfiltered
                            // template and an empty type so the reply is stored back into taskMap.
                            SearchResultLoadTask task = new SearchResultLoadTask(searchActivity, false, mKey,
                                    "http://setup.appmarket.example/newsearch/?keyword=%s&page=%d", "");
                            task.execute(new Integer[] {typeInfo.pageIndex + 1});
                        }
                    }
                }
            }
        }
    }

}
