/*
 * Fetches the next page of the recent-hot list when scrolling nears the end. onScroll stores the
 * bottom position and the list length on the activity. onScrollStateChanged compares them and, if
 * a cached result exists and activity.loaded is false, starts a RecentHotLoadTask for the page
 * after result.pageIndex unless that was the last page.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.AbsListView;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;

/**
 * 滚动到ListView底层时候自动加载更多内容
 */
class LoadMoreScrollListener implements AbsListView.OnScrollListener {

	final AppRecentHot activity;
	
	LoadMoreScrollListener(AppRecentHot activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.index = firstVisibleItem + visibleItemCount; //当前底部位置
		activity.position = totalItemCount; //当前列表的总长度
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Triggers within three rows of the end: with item 10 first visible, 8 rows visible and 20
		// in total, index 18 is at least 17.
		if (activity.index >= activity.position - 3) { //滚到底部监听事件
			AppListResult result = (AppListResult) activity.app.getLookupMap().get(activity.getTypeKey()); //最新热点目录
			if (result != null && !activity.loaded) {
				// pages is a numeric string. When it is null, the count from
				// AppHelper.getPages() is used instead, and a non-numeric value throws
				// NumberFormatException.
				int total = activity.loader.pages != null ? Integer.valueOf(activity.loader.pages) : Integer
						.valueOf(AppHelper.getPages()); //已记录的页码总数
				if (result.pageIndex >= total) { //已加载到最后一页
					activity.hideGrayLoading();
				} else {
					RecentHotLoadTask task = new RecentHotLoadTask(activity, false, false, activity.getTypeKey());
					// From Honeycomb on, plain execute runs tasks one at a time, so the thread
					// pool is named to let this load run alongside other tasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result.pageIndex + 1);
					} else {
						task.execute(result.pageIndex + 1);
					}
				}
			}
		}
	}

}
