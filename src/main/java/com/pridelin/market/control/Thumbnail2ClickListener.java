/*
 * Click handler that calls AppChatThumbnail.start with the layout's context, its fixed index, the
 * list given at construction and null as the last argument.
 */
package com.pridelin.market.control;

import android.util.Log;
import android.view.View;

import com.pridelin.market.activity.AppChatThumbnail;

import java.util.ArrayList;

class Thumbnail2ClickListener implements View.OnClickListener {
	
	private final int position;
	final ThumbnailLinearLayout2 layout;
	private final ArrayList items;
	
	Thumbnail2ClickListener(ThumbnailLinearLayout2 layout, int position
			, ArrayList items) {
		this.layout = layout;
		this.position = position;
		this.items = items;
	}
	
	@Override
	public void onClick(View v) {
		Log.e("dev01", "setAdapter index="+position);
		// The index is the child's position from the layout's populateViews loop.
		AppChatThumbnail.start(layout.context, position, items, null);
	}
	
}
