/*
 * Loads one page of the recent-hot app list for AppRecentHot off the UI thread and merges it into
 * a result cached in the app's lookup map. onPreExecute marks the owner as loading and can show
 * the loading layout. loadPage fetches only when the cache does not yet cover the requested page.
 * showResult appends the page, stores the pager totals, and updates the list only if the owner
 * still shows the category this task was created for. The owner's loaded flag is true during the
 * load and is cleared at the end.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

class RecentHotLoadTask extends AsyncTask {

    final AppRecentHot owner;
    /**
     * Set only when a network fetch was attempted, so a page served from the cache does not hide
     * the gray loading footer.
     */
    boolean requested;
    /**
     * Starts true before the fetch and is cleared only on success; when there is no cached result,
     * it chooses the network-failure layout over the empty text.
     */
    boolean failed;
    boolean replaceAdapter;
    boolean showLoading;
    int pageIndex;
    String categoryKey;

    RecentHotLoadTask(AppRecentHot recentHot, boolean loading, boolean replace, String key) {
        super();
        owner = recentHot;
        showLoading = loading;
        replaceAdapter = replace;
        categoryKey = key;
    }

    @SuppressWarnings("unchecked")
    protected ArrayList loadPage(Integer... index) {
        pageIndex = index[0];
        DebugLog.error("star1", "page:" + pageIndex);
        ArrayList data = null;
        AppListResult result = (AppListResult) owner.app.getLookupMap().get(owner.getTypeKey());
        // only fetch when the cached result does not cover the requested page yet
        if (result == null || result.pageIndex < pageIndex) {
            // For example, a cached pageIndex of 2 makes a request for page 2 return null without
            // a fetch, while a request for page 3 is fetched.
            requested = true;
            String url = String.format(owner.getUrl(), pageIndex);
            failed = true;
            try {
                data = AppHelper.fetchAppList(owner.context, url);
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
        }
        return data;
    }

    protected void showResult(ArrayList data) {
        super.onPostExecute(data);
        AppListResult result = (AppListResult) owner.app.getLookupMap().get(owner.getTypeKey());
        owner.loader.pages = AppHelper.getPages();
        owner.loader.total = AppHelper.getTotal();
        if (data != null) {
            if (result == null) {
                result = new AppListResult();
                result.apps = data;
                result.pageIndex = pageIndex;
                owner.app.putLookup(categoryKey, result);
            } else {
                result.apps.addAll(data);
                result.pageIndex = pageIndex;
            }
        } else {
            if (requested) {
                owner.hideGrayLoading();
            }
        }
        String key = owner.getTypeKey();
        // Only a view still showing this task's category is touched; a late reply for another
        // category updates the cache but not the screen.
        if (categoryKey.equals(key)) {
            owner.loadingLayout.setVisibility(View.GONE);
            owner.listView.setVisibility(View.VISIBLE);
            if (result == null) {
                owner.adapter.setItemsAndKey(null, "RECENT");
                owner.listView.setVisibility(View.GONE);
                if (failed) {
                    owner.networkFailLayout.setVisibility(View.VISIBLE);
                } else {
                    owner.emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                owner.adapter.setItemsAndKey(result.apps, "RECENT");
                // A list under 10 entries hides the gray loading footer, for example 7 apps after
                // page 1.
                if (result.apps.size() < 10) {
                    owner.hideGrayLoading();
                }
            }
            // A replacing load rebinds the adapter to the list; a paging load only notifies it, so
            // the list keeps its scroll position.
            if (replaceAdapter) {
                owner.listView.setAdapter(owner.adapter);
            } else {
                owner.adapter.notifyDataSetChanged();
            }
            owner.loaded = false;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadPage((Integer) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((ArrayList) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.loaded = true;
        requested = false;
        owner.emptyText.setVisibility(View.GONE);
        if (showLoading) {
            owner.loading = true;
            owner.loadingLayout.setVisibility(View.VISIBLE);
            owner.listView.setVisibility(View.GONE);
        }
    }

}
