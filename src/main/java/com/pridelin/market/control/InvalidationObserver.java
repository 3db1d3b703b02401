/*
 * Clears the adapter's cached entries when its data is invalidated; plain change notifications
 * leave the cache as it is.
 */
package com.pridelin.market.control;

import android.database.DataSetObserver;

class InvalidationObserver extends DataSetObserver {
	final CachedListAdapter adapter;
	
	InvalidationObserver(CachedListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onInvalidated() {
		adapter.cache.clear();
	}
}
