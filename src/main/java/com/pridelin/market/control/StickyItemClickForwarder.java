/*
 * Turns an item click into a header click on the owning list, passing the item id as the header id
 * and false for currentlySticky; without a header listener nothing happens.
 */
package com.pridelin.market.control;

import android.view.View;

class StickyItemClickForwarder implements OnItemClickListener {
	
	final StickyListHeadersListView listView;
	
	StickyItemClickForwarder(StickyListHeadersListView listView) {
		this.listView = listView;
	}
	
	@Override
	public void onItemClick(View view, int position, long id) {
		if (listView.onHeaderClickListener != null) {
			listView.onHeaderClickListener.onHeaderClick(listView, view, position, id, false);
		} 
	}
}
