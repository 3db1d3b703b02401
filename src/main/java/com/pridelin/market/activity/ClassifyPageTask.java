/*
 * Loads one page of an app category list in the background and merges it into the activity's
 * per-type cache. onPreExecute marks the activity as loading and can show the full-screen loader.
 * doInBackground fetches the page only if the cache has not reached it yet. onPostExecute appends
 * the result to the cached AppListResult and, if the same type is still on screen, refreshes the
 * list, the empty text or the network-failure layout. The type key and URL template are fixed at
 * construction, so a page for a type the user has left still updates the cache but not the views.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;

class ClassifyPageTask extends AsyncTask<Integer, Void, ArrayList> {

    final AppClassifyNew classifyActivity;

    /**
     * When true, the loading layout replaces the list until the result arrives.
     */
    boolean showLoading;

    /**
     * Becomes true only once a network request is attempted; it stays false when the page was
     * already cached, letting onPostExecute tell a skipped load from a request that returned
     * nothing.
     */
    boolean loading;

    /**
     * True only when the fetch threw; a completed fetch clears it even if the list it returns is
     * null or empty.
     */
    boolean failed;

    /**
     * Chooses between re-attaching the adapter to the list and only notifying it of new data.
     */
    boolean resetAdapter;

    String typeKey;

    int page;

    final String urlTemplate;

    ClassifyPageTask(AppClassifyNew activity, boolean showLoading, boolean resetAdapter,
            String typeKey) {
        this.classifyActivity = activity;
        this.showLoading = showLoading;
        this.resetAdapter = resetAdapter;
        this.typeKey = typeKey;
        // Read now from currentType, so the URL always matches typeKey even if the user switches
        // type before the task runs.
        this.urlTemplate = activity.getUrlTemplate(activity.currentType);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        classifyActivity.loading = true;
        loading = false;
        classifyActivity.emptyText.setVisibility(View.GONE);
        classifyActivity.networkFailLayout.setVisibility(View.GONE);
        if (showLoading) {
            classifyActivity.loaded = true;
            classifyActivity.loadingLayout.setVisibility(View.VISIBLE);
            classifyActivity.listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected ArrayList doInBackground(Integer... params) {
        page = params[0];
        DebugLog.error("star1", "page:" + page);
        AppListResult listResult = classifyActivity.dataCache.get(typeKey);
        // Skips the fetch when the cache already holds this page or a later one; e.g. cached
        // pageIndex 3 and page 2 returns null without touching the network.
        if (listResult == null || listResult.pageIndex < page) {
            loading = true;
            // The template must take one integer argument, into which the page number is
            // formatted.
            String url = String.format(urlTemplate, page);
            // Set before the call so every exception path below leaves it true.
            failed = true;
            try {
                // Any failure is logged, marked as failed and ends in the null return below.
                ArrayList list = AppHelper.fetchAppList(classifyActivity.context, url);
                failed = false;
                return list;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        super.onPostExecute(result);
        AppListResult listResult = classifyActivity.dataCache.get(typeKey);
        if (result != null) {
            // 可能会走这里 result 为空集合
            if (listResult == null) {
                listResult = new AppListResult();
                listResult.apps = result;
                listResult.pageIndex = page;
                classifyActivity.dataCache.put(typeKey, listResult);
            } else {
                // Later pages are appended to the cached list and pageIndex moves to this page.
                listResult.apps.addAll(result);
                listResult.pageIndex = page;
            }
            // 可能会走这里 如果 result 为 null 并 loading 等于true（代表请求已发出但没有拿到数据）
        } else if (loading) {
            // 当网络没有返回值时，节点没有更多，则隐藏灰色布局，否则显示不正确（因网络原因导致没有回传值）
            classifyActivity.hideGrayLoading();
        }

        String currentKey = classifyActivity.getTypeName(classifyActivity.currentType);

        // Only a result for the type on screen touches the views and clears the activity's loading
        // flag.
        if (typeKey.equals(currentKey)) {
            classifyActivity.loadingLayout.setVisibility(View.GONE);
            classifyActivity.listView.setVisibility(View.VISIBLE);

            // No cache entry means the first page produced nothing: a thrown error shows the
            // network-failure layout, otherwise the empty text.
            if (listResult == null) {
                classifyActivity.listAdapter.setItems(null);
                classifyActivity.listView.setVisibility(View.GONE);
                if (failed) {
                    classifyActivity.networkFailLayout.setVisibility(View.VISIBLE);
                } else {
                    classifyActivity.emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                classifyActivity.listAdapter.setItems(listResult.apps);

                // The size check counts all cached apps, not just this page; e.g. a first page of
                // 7 apps hides the footer at once.
                if (listResult.apps.size() < 10) {
                    // 当前页面数据少于10 也隐藏灰色布局
                    classifyActivity.hideGrayLoading();
                }
            }

            if (resetAdapter) {
                classifyActivity.listView.setAdapter(classifyActivity.listAdapter);
            } else {
                classifyActivity.listAdapter.notifyDataSetChanged();
            }
            classifyActivity.loading = false;
        }
    }

}
