/*
 * Wraps a ViewListAdapter so that each list row is a vertical LinearLayout: the delegate's item
 * view, with the group's header above it when the row starts a group. Change events from the
 * delegate are passed on to this adapter's observers. Header views stay in a position-keyed cache
 * until StickyListHeadersListView.reset clears it.
 */
package com.pridelin.market.control;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The adapter StickyListHeadersListView shows: each row of the delegate, with the delegate's
 * header view above the first row of each group. Header views are kept by position in cache.
 */
class CachedListAdapter extends BaseAdapter {
	final ViewListAdapter delegate;
	/**
	 * Holds the header view for the group that starts at each position, so it is passed back to
	 * getView2 as its convert view.
	 */
	final Map<Integer, View> cache = new HashMap<Integer, View>();
	OnItemClickListener onItemClickListener;

	CachedListAdapter(ViewListAdapter delegate) {
		this.delegate = delegate;
		delegate.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
		registerDataSetObserver(new InvalidationObserver(this));
	}

	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public Object getItem(int position) {
		return delegate.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return delegate.getItemId(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return delegate.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return delegate.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(parent.getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		// A header goes above position 0 and above each row whose getItemId2 differs from the row
		// before. For ids 5, 5, 7, headers appear at positions 0 and 2.
		if (position == 0 || delegate.getItemId2(position) != delegate.getItemId2(position - 1)) {
			View header = delegate.getView2(position, cache.get(position), row);
			if (header != null) {
				// A view can have only one parent, so a cached header that is still in an older
				// row is detached before it is added here.
				if (header.getParent() != null) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				cache.put(position, header);
				header.setOnClickListener(new PositionClickListener(this, position));
				row.addView(header);
			}
		}
		// The delegate's item view is the last child of the recycled row. It is passed on as the
		// convert view, and the old row is emptied so the view can move into the new row.
		View item = convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() > 0
				? ((LinearLayout) convertView).getChildAt(((LinearLayout) convertView).getChildCount() - 1) : null;
		if (item != null) {
			((ViewGroup) convertView).removeAllViews();
		}
		row.addView(delegate.getView(position, item, row));
		return row;
	}
}
