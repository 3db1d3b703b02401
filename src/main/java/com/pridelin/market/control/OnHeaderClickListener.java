/*
 * Callback receiving the list, clicked header view, item position, header id and sticky flag.
 */
package com.pridelin.market.control;

import android.view.View;

public interface OnHeaderClickListener {

	void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
	
}
