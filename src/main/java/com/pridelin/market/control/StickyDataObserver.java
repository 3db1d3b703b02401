/*
 * Resets the sticky-header list whenever its adapter data changes or is invalidated, treating both
 * events the same way.
 */
package com.pridelin.market.control;

import android.database.DataSetObserver;

class StickyDataObserver extends DataSetObserver {

	final StickyListHeadersListView listView;
	
	StickyDataObserver(StickyListHeadersListView listView){
		this.listView = listView;
	}
	
	@Override
	public void onChanged() {
		listView.reset();
	}

	@Override
	public void onInvalidated() {
		listView.reset();
	}
}
