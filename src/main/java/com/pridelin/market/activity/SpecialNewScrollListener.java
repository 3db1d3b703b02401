/*
 * Endless scrolling for SpecialClassifyNewGameAndWallPaper: onScroll stores the end of the visible
 * range and the item count on the owner, and onScrollStateChanged starts SpecialNewPageLoadTask
 * for the next page when near the end.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppListResult;

class SpecialNewScrollListener implements OnScrollListener {
	final SpecialClassifyNewGameAndWallPaper owner;

	SpecialNewScrollListener(SpecialClassifyNewGameAndWallPaper specialClassify) {
		this.owner = specialClassify;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// owner.page holds an item count, not a page number; e.g. first 5 with 8 visible gives 13,
		// and with 16 items 13 >= 13 triggers a load.
		owner.page = firstVisibleItem + visibleItemCount;
		owner.position = totalItemCount;
		DebugLog.error("star", "onScroll :" + owner.page + ":" + owner.position);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		DebugLog.error("star", "onScrollStateChanged :" + owner.page + ":" + owner.position
				+ ":" + scrollState);
		// load the next page once the list is within three items of its end
		if (owner.page >= owner.position - 3) {
			AppListResult typeInfo = owner.dataCache
					.get(owner.getTypeName(SpecialClassifyNewGameAndWallPaper.category,
							SpecialClassifyNewGameAndWallPaper.subType));
			DebugLog.error("star", "typeInfo.pageindex :" + (typeInfo != null ? typeInfo.pageIndex : null));
			if (typeInfo != null) {
				// owner.refreshing is the flag the page task sets during its run, so no second
				// task starts meanwhile.
				if (!owner.refreshing) {
					Integer pages = Integer.valueOf(AppHelper.getPages());
					DebugLog.error("35hwm", "pages="+pages);
					// Once the cached page reaches AppHelper.getPages(), no task is started and
					// the footer is hidden.
					if (typeInfo.pageIndex >= pages) {
						owner.hideGrayLoading();
					} else {
						SpecialNewPageLoadTask task = new SpecialNewPageLoadTask(
								owner, false, false,
								owner.getTypeName(SpecialClassifyNewGameAndWallPaper.category,
												SpecialClassifyNewGameAndWallPaper.subType));
						// From Honeycomb on, the pool executor keeps this task from queuing behind
						// other AsyncTasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, typeInfo.pageIndex + 1);
						}else{
							task.execute(typeInfo.pageIndex + 1);
						}
					}
				}
			}
		}
	}
}
