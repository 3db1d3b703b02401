/*
 * Expands or collapses a row's description when its short text is tapped, flipping
 * appInfo.expanded. Views are swapped only when the measured lineCount is over 2: collapsing sets
 * the container to the fixed simple-text height, while expanding sets wrap content, hides the
 * short text and pads the long one.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;

class DescriptionToggleListener implements View.OnClickListener {
	final AppIgnoreAdapter adapter;
	private final AppInfo appInfo;
	private final IgnoreItemHolder holder;

	DescriptionToggleListener(AppIgnoreAdapter adapter, AppInfo appInfo,
			IgnoreItemHolder holder) {
		this.adapter = adapter;
		this.appInfo = appInfo;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (appInfo.expanded) {
			if (appInfo.lineCount > 2){
				holder.updateInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,  (int)adapter.activity.
						getResources().getDimension(R.dimen.app_update_simple_text_height)));
				holder.contentShort.setVisibility(View.VISIBLE);
				holder.contentLong.setVisibility(View.GONE);
			}
			// The flag flips even for short texts, so ContentLayoutListener applies the new state
			// if the row is laid out again while layoutPending is set.
			appInfo.expanded = false;

		} else {
			if (appInfo.lineCount > 2){
				holder.updateInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				holder.contentShort.setVisibility(View.GONE);
				holder.contentLong.setVisibility(View.VISIBLE);
				holder.contentLong.setPadding(0, (int)adapter.activity.getResources().getDimension(R.dimen.app_content_top), 0, 

						(int)adapter.activity.getResources().getDimension(R.dimen.app_content_bottom));
			}
			appInfo.expanded = true;

		}
	}
}
