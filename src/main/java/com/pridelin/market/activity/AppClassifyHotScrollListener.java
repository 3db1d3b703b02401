/*
 * Endless scrolling for AppClassifyHot: onScroll stores the end of the visible range and the item
 * count on the owner, and onScrollStateChanged uses them to start the next page task.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppListResult;


class AppClassifyHotScrollListener implements OnScrollListener {
	final AppClassifyHot owner;

	AppClassifyHotScrollListener(AppClassifyHot appClassifyHot) {
		this.owner = appClassifyHot;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// pageIndex holds an item count, not a page; e.g. first 5 with 8 visible gives 13, and
		// with 16 items 13 >= 13 triggers a load.
		owner.pageIndex = firstVisibleItem + visibleItemCount;
		owner.position = totalItemCount;
		DebugLog.error("star", "onScroll :" + owner.pageIndex + ":" + owner.position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		DebugLog.error("star", "onScrollStateChanged :" + owner.pageIndex + ":" + owner.position
				+ ":" + scrollState);
		// load the next page once the list is within three items of its end
		if (owner.pageIndex >= owner.position - 3) {
			AppListResult typeInfo = owner.dataCache
					.get(owner.getTypeName(AppClassifyHot.currentType));
			DebugLog.error("star", "typeInfo.pageindex :" + (typeInfo != null ? typeInfo.pageIndex : null));
			if (typeInfo != null) {
				// Skipping while a task is loading keeps two tasks from requesting the same page.
				if (!owner.loading) {
					Integer pages = Integer.valueOf(AppHelper.getPages());
					// Once the cached page reaches AppHelper.getPages(), no task is started and
					// the footer is hidden.
					if (typeInfo.pageIndex >= pages) {
						owner.hideGrayLoading();
					} else {
						AppClassifyHotPageLoadTask task = new AppClassifyHotPageLoadTask(
								owner, false, false, owner.getTypeName(AppClassifyHot.currentType));
						// From Honeycomb on, the pool executor keeps this task from queuing behind
						// other AsyncTasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

						    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									typeInfo.pageIndex + 1);

						}else{
							 task.execute(typeInfo.pageIndex + 1);
						}
					}
				}
			}
		}
	}
}
