/*
 * Loads the next hot-list page when scrolling nears the end. onScroll stores the index just past
 * the last visible row and the total row count on AppHot. onScrollStateChanged compares the two
 * and starts a HotPageLoadTask for the page after the cached pageIndex, unless a load is pending
 * or every page is already cached.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.AbsListView;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;


class HotScrollListener implements AbsListView.OnScrollListener {

    final AppHot outer;
    HotScrollListener(AppHot outer)
    {
        this.outer = outer;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: rows 20 to 27 visible out of 30 give lastLoadedCount 28 and visibleIndex 30,
        // and 28 >= 30 - 3 leads to a page check.
        outer.lastLoadedCount = firstVisibleItem + visibleItemCount;
        outer.visibleIndex = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(outer.lastLoadedCount >= outer.visibleIndex - 3)
        {
            AppListResult storeData = (AppListResult)outer.app.getLookupMap().get(outer.getTabName());
            if(storeData != null && !outer.pendingLoad)
            {
                int pages;
                // The page count stored by the last HotPageLoadTask is used first; AppHelper's
                // current value is the fallback.
                if(outer.hotDataStore.pages != null)
                {
                    pages = Integer.valueOf(outer.hotDataStore.pages).intValue();
                } else
                {
                    pages = Integer.valueOf(AppHelper.getPages()).intValue();
                }
                if(storeData.pageIndex >= pages)
                {
                    outer.hideGrayLoading(); 
                } else
                {
                    HotPageLoadTask task = new HotPageLoadTask(outer, false, false, outer.getTabName());
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {
								Integer.valueOf(storeData.pageIndex + 1) }); 
					} else{
						task.execute(new Integer[] {
								Integer.valueOf(storeData.pageIndex + 1) }); 
					}
                }
            }
        }
    }
}
