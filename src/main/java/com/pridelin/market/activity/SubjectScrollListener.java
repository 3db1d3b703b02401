/*
 * Drives paging for a subject list: onScroll records how far the user has scrolled, and
 * onScrollStateChanged starts a SubjectPageLoader for the next page when the end of the list is
 * near.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.AbsListView;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;

class SubjectScrollListener implements AbsListView.OnScrollListener {
    final AppSubjectItem subject;

    SubjectScrollListener(AppSubjectItem item) {
        this.subject = item;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible item 17 with 5 items visible gives 22; with 25 items in
        // total, 22 >= 25 - 3, so the next scroll state change loads a page.
        this.subject.pageIndex = firstVisibleItem + visibleItemCount;
        this.subject.pageCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load the next page once the list is scrolled to within three items of its end
        if (this.subject.pageIndex >= this.subject.pageCount - 3) {
            AppListResult appListResult = (AppListResult) this.subject.app.getSecondaryLookupMap().get(this.subject.getIndex());
            // Nothing is loaded before the first page is cached, or while another load has loaded
            // set.
            if (appListResult != null && !this.subject.loaded) {
                int pages;
                if (this.subject.dataHolder.pages != null) {
                    pages = Integer.valueOf(this.subject.dataHolder.pages).intValue();
                } else {
                    pages = Integer.valueOf(AppHelper.getPages()).intValue();
                }
                // For example, a cached pageIndex of 3 with 3 pages stops here; with 5 pages, page
                // 4 is requested.
                if (appListResult.pageIndex >= pages) {
                    this.subject.hideGrayLoading();
                    return;
                }
                SubjectPageLoader task = new SubjectPageLoader(this.subject, false, false, this.subject.getIndex());
                // From API 11 the default executor is serial, so the thread pool is used to run
                // this load alongside other tasks.
                if (Build.VERSION.SDK_INT >= 11) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{Integer.valueOf(appListResult.pageIndex + 1)});
                } else {
                    task.execute(new Integer[]{Integer.valueOf(appListResult.pageIndex + 1)});
                }
            }
        }
    }
}
