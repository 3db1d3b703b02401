/*
 * Click handler bound to one fixed adapter position that forwards clicks to the adapter's item
 * listener along with the delegate's id.
 */
package com.pridelin.market.control;

import android.view.View;

class PositionClickListener implements View.OnClickListener {

	private final int position;
	final CachedListAdapter adapter;
	
	PositionClickListener(CachedListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
		
	@Override
	public void onClick(View v) {
		// The listener is read at click time, so one set after binding still gets clicks; with
		// none set, the click is ignored.
		if(adapter.onItemClickListener != null){
			long id = adapter.delegate.getItemId2(position);
			adapter.onItemClickListener.onItemClick(v, position, id);
		}
	}

}
