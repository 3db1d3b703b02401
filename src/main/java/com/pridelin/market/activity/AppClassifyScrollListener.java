/*
 * Drives paging for the classification list. onScroll records on the activity the position just
 * past the last visible row and the list's total row count. onScrollStateChanged uses those two
 * values to decide whether to load more. Near the end of the list it reads the cached
 * AppListResult for the current type. It then either hides the grey loading footer, once the
 * cached page index has reached AppHelper.getPages(), or starts a ClassifyPageTask for the next
 * page. The activity's loading flag, set by that task, keeps a second request from starting while
 * one is in flight.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.AbsListView;

import com.pridelin.market.model.AppListResult;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;

class AppClassifyScrollListener implements AbsListView.OnScrollListener {

    final AppClassifyNew classifyActivity;

    AppClassifyScrollListener(AppClassifyNew activity) {
        this.classifyActivity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // pageIndex here holds one past the last visible position, not a page number; e.g. first
        // visible 20 plus 8 visible rows gives 28.
        classifyActivity.pageIndex = firstVisibleItem + visibleItemCount;
        classifyActivity.position = totalItemCount;
        DebugLog.error("star", "onScroll :" + classifyActivity.pageIndex + ":"
                + classifyActivity.position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        DebugLog.error("star", "onScrollStateChanged :" + classifyActivity.pageIndex + ":"
                + classifyActivity.position + ":" + scrollState);
        // With 30 rows in total the check passes once pageIndex reaches 27, so the last three rows
        // are close to or on screen; it runs on every scroll state change, not only when scrolling
        // stops.
        if (classifyActivity.pageIndex >= classifyActivity.position - 3) {
            AppListResult listResult = classifyActivity.dataCache.get(classifyActivity
                    .getTypeName(classifyActivity.currentType));
            DebugLog.error("star", "typeInfo.pageindex :"
                    + (listResult != null ? listResult.pageIndex : null));
            // No cache entry means the first page was never loaded for this type; a set loading
            // flag means a request is already running.
            if (listResult == null || classifyActivity.loading) {
                return;
            }
            // getPages returns text; Integer.valueOf throws NumberFormatException if it is not a
            // whole number.
            int pages = Integer.valueOf(AppHelper.getPages());
            DebugLog.error("35hwm", "pages=" + pages);
            if (listResult.pageIndex >= pages) {
                classifyActivity.hideGrayLoading();
            } else {
                ClassifyPageTask task = new ClassifyPageTask(classifyActivity, false, false,
                        classifyActivity.getTypeName(classifyActivity.currentType));
                // From API 11 plain execute() runs tasks one at a time on a single background
                // thread, so the thread pool lets this page load run alongside other tasks.
                if (Build.VERSION.SDK_INT >= 11) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Integer[] {
                                listResult.pageIndex + 1
                            });
                } else {
                    task.execute(new Integer[] {
                        listResult.pageIndex + 1
                    });
                }
            }
        }
    }

}
