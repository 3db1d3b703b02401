/*
 * Scroll listener that loads the next page of the new-apps list as the user nears its end.
 * onScroll records the last visible position and the item count on the activity.
 * onScrollStateChanged compares the two whenever the scroll state changes.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.AbsListView;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;


/**
 * 
 * 加入下一页的滚动监听
 * 
 * 
 */
class AppNewScrollListener implements AbsListView.OnScrollListener {
	final AppNew activity;
	AppNewScrollListener(AppNew appnew) {
		this.activity = appnew;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// index is one past the last visible row: first row 20 with 8 visible gives 28.
		activity.index = firstVisibleItem + visibleItemCount;
		activity.pageIndex = totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Triggers within 3 rows of the end: with 30 items, index 27 or more passes.
		if (activity.index >= activity.pageIndex - 3) {
			AppListResult result = (AppListResult) activity.application
					.getLookupMap().get(activity.getTabName());
			// Needs a first page already cached and no load in flight.
			if ((result != null) && (!activity.loadedFlag)) {
				int pages = 0;
				// Prefers the page count saved by the last loader, falling back to AppHelper.
				if (activity.statsTracker.pages != null) {
					pages = Integer.valueOf(activity.statsTracker.pages);
				} else {
					pages = Integer.valueOf(AppHelper.getPages());
				}
				// Once the cached pageIndex reaches the page count (e.g. 5 of 5), no loader starts
				// and the gray footer is hidden.
				if (result.pageIndex >= pages) {
					activity.hideGrayLoading();
				} else {
					// showLoading and replaceAdapter are both false, so the list stays visible and
					// is only notified of the appended items.
					AppNewPageLoader loader = new AppNewPageLoader(activity,
							false, false, activity.getTabName());
					// API 11+ runs on the thread pool executor instead of the default serial executor.
					if (Build.VERSION.SDK_INT >= 11) {
						loader.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new Integer[] { Integer.valueOf(1 + result.pageIndex) });
					} else {
						loader.execute(new Integer[] { result.pageIndex + 1 });
					}
				}
			}
		}
	}
}
