/*
 * Starts a fresh unfiltered search from a tapped suggestion word. The word is lower-cased, put in
 * the search box and added to the history with the current time, and the keyboard is hidden. Page
 * 1 is then requested with the URL-encoded word.
 */
package com.pridelin.market.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pridelin.market.control.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SearchWordClickListener implements AdapterView.OnItemClickListener {

    final AppSearch searchActivity;

    SearchWordClickListener(AppSearch searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the hot-word list, positions map directly to adapter items, with no header
        // offset.
        final String mSearchWordString = (String) searchActivity.searchWordsAdapter
                .getItem(position);
        DebugLog.error("fff",
                "SearchWordsOnItemClickListener mSearchWordString=" + mSearchWordString);
        String key = mSearchWordString.toLowerCase();
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(searchActivity.context, "请输入关键字!", Toast.LENGTH_SHORT).show();
        } else {
            // The box must hold the word before the task completes, because the task keys taskMap
            // by the box's lower-cased text.
            searchActivity.searchInput.setText(key);
            searchActivity.searchHistory.addHistory(key, System.currentTimeMillis());
            searchActivity.showSearchWords();
            searchActivity.toggleKeyboard(false);
            try {
                key = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            SearchResultLoadTask task = new SearchResultLoadTask(searchActivity, true, key,
                    "http://setup.appmarket.example/newsearch/?keyword=%s&page=%d", "");
            task.execute(new Integer[] {
                1
            });
        }
    }
}
