/*
 * Runs one search request for AppSearch and shows the outcome. onPreExecute marks the owner busy
 * and, for a replacing search, shows the result area with its loading layout. fetchPage calls the
 * owner's fetchSearchResults with the stored template, keyword, page and type. showResult caches
 * the apps and shows them, or shows the empty text. Type-filtered results are cached in cacheMap
 * under the type and unfiltered ones in taskMap under the lower-cased input text, which is where
 * SearchResultScrollListener looks to request the next page.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import com.pridelin.market.asynctask.AsyncTaskEx;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.R;
import com.pridelin.market.control.DebugLog;

class SearchResultLoadTask extends AsyncTaskEx {

    final AppSearch owner;
    /**
     * True for a fresh search, which replaces any cached result and rebinds the adapter; false for
     * a scroll-triggered next page, which appends to it.
     */
    boolean replaceResults;
    String urlTemplate;
    boolean loading;
    boolean failed;
    int pageIndex;
    String keyword;
    /**
     * Empty for an unfiltered search; otherwise the type name, which is also the cacheMap key.
     */
    String type;

    SearchResultLoadTask(AppSearch searchActivity, boolean replace, 
                         String key, String template, String t) {
        super();
        owner = searchActivity;
        replaceResults = replace;
        keyword = key;
        urlTemplate = template;
        type = t;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object... params) {
        return fetchPage((Integer) params[0]);
    }

    protected ArrayList fetchPage(Integer... index) {
        loading = true;
        pageIndex = index[0];
        DebugLog.error("ccc", "cbPageIndex=" + pageIndex);
        ArrayList data = null;
        // failed is set first and cleared only after fetchSearchResults returns. Any exception,
        // including runtime ones caught by the last handler, leaves it true, and showResult then
        // shows the no-network toast.
        failed = true;
        try {
            DebugLog.error("tag", "tree url:" + urlTemplate); 
            data = owner.fetchSearchResults(urlTemplate, keyword, pageIndex,
                   type);
            failed = false;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (owner.resultAdapter.getItems() != null) {
            owner.resultAdapter.notifyDataSetChanged();
        }
        // loaded stays true until showResult finishes, which stops the scroll listener from
        // starting a second page while this one is pending.
        owner.loaded = true;
        loading = false;
        if (replaceResults) {
            owner.resultLayout.setVisibility(View.VISIBLE);
            owner.resultTopLayout.setVisibility(View.VISIBLE);
            owner.searchLoadingLayout.setVisibility(View.VISIBLE);
            owner.searchResultList.setVisibility(View.GONE);
            owner.hotWordsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((ArrayList) result);
    }

    @SuppressWarnings("unchecked")
    protected void showResult(ArrayList data) {
        super.onPostExecute(data);
        if (!type.equals("")) { // 分类条件下搜索
            AppListResult result = (AppListResult) owner.cacheMap.get(type);
            if (data != null && data.size() != 0) {
                // A fresh search, or a first load for this type, starts a new cached result with
                // pageIndex 1 and rebinds the adapter. Otherwise the page is appended and
                // pageIndex becomes the fetched page, for example 2 after the first scroll load.
                if (result == null || replaceResults) {
                    result = new AppListResult();
                    result.apps = data;
                    result.pageIndex = 1;
                    owner.cacheMap.put(type, result);
                    owner.resultAdapter.setItems(result.apps);
                    owner.searchResultList.setAdapter(owner.resultAdapter);
                    owner.searchResultList.setVisibility(View.VISIBLE);
                    owner.searchWordsList.setVisibility(View.GONE);
                    owner.hotWordsLayout.setVisibility(View.GONE);
                    owner.nullText.setVisibility(View.GONE);
                    owner.resultAdapter.notifyDataSetChanged();
                } else {
                    result.apps.addAll(data);
                    result.pageIndex = pageIndex;
                    owner.resultAdapter.setItems(result.apps);
                    owner.searchResultList.setVisibility(View.VISIBLE);
                    owner.searchWordsList.setVisibility(View.GONE);
                    owner.hotWordsLayout.setVisibility(View.GONE);
                    owner.nullText.setVisibility(View.GONE);
                    owner.resultAdapter.notifyDataSetChanged();
                }
                DebugLog.error("mmm", "1.typeInfo.result.size()=" + result.apps.size());
                // hideHotWords is called when the cached list holds 30 apps or fewer, for example
                // after one page of 20 results but not after 40.
                if (result != null && result.apps.size() <= 30) { 
                    owner.hideHotWords();
                }
            } else {
                // A null or empty page, whether from a failure or from no matches, clears the
                // adapter's items and shows the empty text; the cached result is left unchanged.
                owner.nullText.setVisibility(View.VISIBLE);
                owner.searchResultList.setVisibility(View.GONE);
                owner.searchWordsList.setVisibility(View.GONE);
                owner.hotWordsLayout.setVisibility(View.GONE);
                owner.resultAdapter.setItems((ArrayList) null);
                owner.resultAdapter.notifyDataSetChanged();
            }
        } else { // 默认的全部搜索
            // Keyed by the typed word, as SearchResultScrollListener looks it up.
            String inputKey = owner.searchInput.getText().toString().toLowerCase();
            AppListResult result = (AppListResult) owner.taskMap.get(inputKey);
            if (data != null && data.size() != 0) {
                // Same replace-or-append rule as the typed branch, keyed by the input text instead
                // of the type.
                if (result == null || replaceResults) {
                    result = new AppListResult();
                    result.apps = data;
                    result.pageIndex = 1;
                    owner.taskMap.put(inputKey, result);
                    owner.resultAdapter.setItems(result.apps);
                    owner.searchResultList.setAdapter(owner.resultAdapter);
                    owner.searchResultList.setVisibility(View.VISIBLE);
                    owner.searchWordsList.setVisibility(View.GONE);
                    owner.hotWordsLayout.setVisibility(View.GONE);
                    owner.nullText.setVisibility(View.GONE);
                    owner.resultAdapter.notifyDataSetChanged();
                } else {
                    result.apps.addAll(data);
                    result.pageIndex = pageIndex;
                    owner.resultAdapter.setItems(result.apps);
                    owner.searchResultList.setVisibility(View.VISIBLE);
                    owner.searchWordsList.setVisibility(View.GONE);
                    owner.hotWordsLayout.setVisibility(View.GONE);
                    owner.nullText.setVisibility(View.GONE);
                    owner.resultAdapter.notifyDataSetChanged();
                }
                DebugLog.error("mmm", "2.typeInfo.result.size()=" + result.apps.size());
                if (result != null && result.apps.size() <= 30) {
                    owner.hideHotWords();
                }
            } else {
                owner.nullText.setVisibility(View.VISIBLE);
                owner.searchResultList.setVisibility(View.GONE);
                owner.searchWordsList.setVisibility(View.GONE);
                owner.hotWordsLayout.setVisibility(View.GONE);
                owner.resultAdapter.setItems((ArrayList) null);
                owner.resultAdapter.notifyDataSetChanged();
            }
        }
        // Runs on every outcome: it hides the loading layout and clears loaded, which
        // SearchResultScrollListener checks before starting another page.
        owner.resultAdapter.notifyDataSetChanged();
        owner.searchLoadingLayout.setVisibility(View.GONE);
        owner.loaded = false;
        // The toast follows the empty-text display, so a failure shows both.
        if (failed) {
            Toast.makeText(owner, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

}
