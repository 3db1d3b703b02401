/*
 * Click handler that calls AppChatThumbnail.start with the layout's context, its fixed index, the
 * list given at construction and the layout's items field.
 */
package com.pridelin.market.control;

import android.util.Log;
import android.view.View;

import com.pridelin.market.activity.AppChatThumbnail;

import java.util.ArrayList;

class ThumbnailClickListener implements View.OnClickListener {
	
	private final int position;
	final ThumbnailLinearLayout layout;
	private final ArrayList items;
	
	ThumbnailClickListener(ThumbnailLinearLayout layout, int position
			, ArrayList items) {
		this.layout = layout;
		this.position = position;
		this.items = items;
	}
	
	@Override
	public void onClick(View v) {
		Log.e("dev01", "setAdapter index="+position);
		// layout.items is read at click time, so it holds the adapter items from the latest
		// populateViews call.
		AppChatThumbnail.start(layout.context, position, items, layout.items);
	}
	
}
