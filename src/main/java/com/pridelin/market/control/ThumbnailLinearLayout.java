/*
 * Child views are built eagerly from an adapter. populateViews creates a view for every adapter
 * item, pads its right edge, attaches a click listener holding its index and adds it as a child.
 */
package com.pridelin.market.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pridelin.market.R;
import com.pridelin.market.activity.ThumbnailAdapter2;

import java.util.ArrayList;

public class ThumbnailLinearLayout extends LinearLayout {
	
	Context context;
	ThumbnailAdapter2 adapter;
	ArrayList items;
	
	public ThumbnailLinearLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public ThumbnailLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ThumbnailLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void populateViews(ThumbnailAdapter2 adapter, ArrayList items) {
		this.adapter = adapter;
		// The field takes the adapter's items, not the parameter; the parameter goes to each
		// listener instead, and each listener also reads this field.
		this.items = adapter.items;
		
		// Existing children are not removed first, so a second call appends another full set.
		for(int i = 0; i < adapter.getCount(); ++i) {
			View v = adapter.getView(i, null, null);
			v.setPadding(0, 0, (int)context.getResources().getDimension(R.dimen.app_content_right), 0);
			v.setOnClickListener(new ThumbnailClickListener(this, i, items));
			addView(v);
		}
	}
	
}
