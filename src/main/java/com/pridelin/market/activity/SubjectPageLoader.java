/*
 * Loads one page of a subject's app list in the background and merges it into the per-subject
 * cache held in the app's secondary lookup map. onPreExecute marks the subject as loading, and
 * loadPage fetches only pages beyond the cached pageIndex. updateResult then appends the result,
 * updates the list, empty and failure views, and clears subject.loaded so SubjectScrollListener
 * can start the next page. The page number is passed as the first execute argument.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;

class SubjectPageLoader extends AsyncTask {
    final AppSubjectItem subject;
    String categoryId;
    /**
     * Set only when loadPage actually requested a page; a null result with fetched unset means the
     * page was already cached.
     */
    boolean fetched;
    boolean failed;
    int pageNumber;
    boolean replaceAdapter;
    boolean showLoading;

    SubjectPageLoader(AppSubjectItem item, boolean show, boolean replace, String category) {
        this.subject = item;
        this.showLoading = show;
        this.replaceAdapter = replace;
        this.categoryId = category;
    }

    /**
     * For example, with page 2 cached, a request for page 3 goes to the network, while a request
     * for page 2 returns null and leaves fetched and failed unset.
     */
    protected ArrayList loadPage(Integer... params) {
        this.pageNumber = params[0].intValue();
        ArrayList apps = null;
        AppListResult appListResult = (AppListResult) this.subject.app.getSecondaryLookupMap().get(this.subject.getIndex());
        if (appListResult == null || appListResult.pageIndex < this.pageNumber) {
            this.fetched = true;
            // The subject's request URL is a format string that receives the page number.
            String url = String.format(this.subject.getRequestUrl(this.subject.index), new Object[]{Integer.valueOf(this.pageNumber)});
            // Every failure is caught, marked as failed and leaves apps null. updateResult treats
            // that as the end of the list when fetched is set.
            this.failed = true;
            try {
                apps = AppHelper.fetchAppList(this.subject.context, url);
                this.failed = false;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            } catch (JSONException e4) {
                e4.printStackTrace();
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
        return apps;
    }

    protected void updateResult(ArrayList result) {
        super.onPostExecute(result);
        AppListResult appListResult = (AppListResult) this.subject.app.getSecondaryLookupMap().get(this.subject.getIndex());
        // Page and total counts are copied from AppHelper after every run, whether or not a fetch
        // happened.
        this.subject.dataHolder.pages = AppHelper.getPages();
        this.subject.dataHolder.total = AppHelper.getTotal();
        if (result != null) {
            if (appListResult == null) {
                appListResult = new AppListResult();
                appListResult.apps = result;
                appListResult.pageIndex = this.pageNumber;
                // A new cache entry is stored under the categoryId captured at construction;
                // SubjectScrollListener passes getIndex() as that category.
                this.subject.app.putSecondaryLookup(this.categoryId, appListResult);
            } else {
                appListResult.apps.addAll(result);
                appListResult.pageIndex = this.pageNumber;
            }
        } else if (this.fetched) {
            this.subject.hideGrayLoading();
        }
        String currentIndex = this.subject.getIndex();
        // If the subject's index has changed since the task started, the page is still cached but
        // the visible list is left alone.
        if (!this.categoryId.equals(currentIndex)) {
            return;
        }
        this.subject.loadingLayout.setVisibility(View.GONE);
        this.subject.listView.setVisibility(View.VISIBLE);
        // With no cached data, the failure view is shown when the fetch threw and the empty text
        // is shown otherwise.
        if (appListResult == null) {
            this.subject.adapter.setItems((ArrayList) null);
            this.subject.listView.setVisibility(View.GONE);
            if (this.failed) {
                this.subject.networkFailLayout.setVisibility(View.VISIBLE);
            } else {
                this.subject.emptyTextView.setVisibility(View.VISIBLE);
            }
            this.subject.adapter.notifyDataSetChanged();
        } else {
            this.subject.adapter.setItems(appListResult.apps);
            // Fewer than 10 accumulated apps hides the gray loading indicator.
            if (appListResult.apps.size() < 10) {
                this.subject.hideGrayLoading();
            }
        }
        if (this.replaceAdapter) {
            this.subject.listView.setAdapter(this.subject.adapter);
        } else {
            this.subject.adapter.notifyDataSetChanged();
        }
        this.subject.listView.setVisibility(View.GONE);
        this.subject.loadingLayout.setVisibility(View.VISIBLE);
        this.subject.adapter.notifyDataSetChanged();
        this.subject.loadingLayout.setVisibility(View.GONE);
        // After the visibility changes above, the list ends visible only when cached data exists.
        this.subject.listView.setVisibility(appListResult == null ? View.GONE : View.VISIBLE);
        // Clearing loaded lets SubjectScrollListener start another page load.
        this.subject.loaded = false;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadPage((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        updateResult((ArrayList) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // loaded stays true until updateResult runs, which keeps the scroll listener from starting
        // overlapping page loads.
        this.subject.loaded = true;
        this.fetched = false;
        this.subject.emptyTextView.setVisibility(View.GONE);
        this.subject.networkFailLayout.setVisibility(View.GONE);
        if (this.showLoading) {
            this.subject.loading = true;
            this.subject.loadingLayout.setVisibility(View.VISIBLE);
            this.subject.listView.setVisibility(View.GONE);
        }
    }
}
