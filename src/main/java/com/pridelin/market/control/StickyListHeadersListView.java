package com.pridelin.market.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows are grouped under section headers. The adapter is a ViewListAdapter: rows with
 * the same getItemId2 form one group, and getView2 gives the header shown above a group's first row.
 */
public class StickyListHeadersListView extends ListView {
	OnHeaderClickListener onHeaderClickListener;
	private CachedListAdapter adapter;
	private final StickyDataObserver observer = new StickyDataObserver(this);

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = new CachedListAdapter((ViewListAdapter) listAdapter);
		adapter.onItemClickListener = new StickyItemClickForwarder(this);
		adapter.registerDataSetObserver(observer);
		super.setAdapter(adapter);
	}

	/** Forgets the header views made so far, so that they are made again from the adapter's data. */
	void reset() {
		if (adapter != null) {
			adapter.cache.clear();
		}
	}
}
