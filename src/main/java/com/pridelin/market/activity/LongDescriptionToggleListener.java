/*
 * Handles taps on the long description with the same logic as DescriptionToggleListener: it flips
 * appInfo.expanded and, only when lineCount exceeds 2, swaps the short and long views and switches
 * the container between the fixed simple-text height and wrap content.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;

class LongDescriptionToggleListener implements View.OnClickListener {
	final AppIgnoreAdapter adapter;
	private final AppInfo appInfo;
	private final IgnoreItemHolder holder;

	LongDescriptionToggleListener(AppIgnoreAdapter adapter, AppInfo appInfo,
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
			// Because the expanded flag lives on AppInfo and not on the view, the state follows
			// the item when its row is recycled for another position.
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
