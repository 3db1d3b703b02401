/*
 * Pages in more recommendations when scrolling leaves fewer than five rows below the last visible
 * one and the server reports further pages.
 */
package com.pridelin.market.recommand;

import android.widget.AbsListView;

import com.pridelin.market.control.DebugLog;

class RecommendScrollListener implements AbsListView.OnScrollListener {

	final RecommendDialog dialog;

	RecommendScrollListener(final RecommendDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int n1, int n2) {
		// Stores the first visible position plus the visible count, i.e. the index just past the
		// last visible row.
		dialog.lastVisible = arg1 + n1;
		dialog.totalItems = n2;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		DebugLog.error("tag",
				"-----------  onSrcoll change.....total:"
						+ dialog.totalItems + " last:"
						+ dialog.lastVisible + " curpage:"
						+ dialog.curPage + " total:"
						+ dialog.totalPages);
		// Example: first row 12, 6 visible and 20 total gives lastVisible 18; 20 - 18 = 2 < 5, so
		// the next page loads. Repeated calls are refused by loadPage while a load runs.
		if ((dialog.totalItems - dialog.lastVisible) < 5
				&& dialog.curPage < dialog.totalPages) {
			dialog.loadPage(dialog.curPage + 1);
		}
	}

}
