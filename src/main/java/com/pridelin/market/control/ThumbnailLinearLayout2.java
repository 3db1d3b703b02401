/*
 * Each populateViews call removes the old children, then adds a view for every ThumbnailAdapter
 * item with right padding and a click listener holding its index and img_list.
 */
package com.pridelin.market.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pridelin.market.R;
import com.pridelin.market.activity.ThumbnailAdapter;

import java.util.ArrayList;

public class ThumbnailLinearLayout2 extends LinearLayout {
	final Context context;
	ThumbnailAdapter adapter;
	
	public ThumbnailLinearLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void populateViews(ThumbnailAdapter adapter, ArrayList img_list) {
		this.adapter = adapter;
		
		removeAllViews();
		
		for(int i = 0; i < adapter.getCount(); ++i) {
			// Null convertView and parent arguments make the adapter build each view fresh.
			View v = adapter.getView(i, null, null);
			
			v.setPadding(0, 0, (int) getResources().getDimension(R.dimen.app_content_right), 0);
			v.setOnClickListener(new Thumbnail2ClickListener(this, i, img_list));
			addView(v);
		}
		
	}
}
