/*
 * Callback for a clicked item view with its position and id.
 */
package com.pridelin.market.control;

import android.view.View;

public interface OnItemClickListener {
	
	void onItemClick(View view, int position, long id);
}
