/*
 * After layout, records how many lines the short description takes, copies that count into the
 * row's AppInfo for the toggle listeners, and restores the saved expanded or collapsed view. It
 * acts only while the adapter's layoutPending flag is set; handling the last position clears the
 * flag, which stops every attached instance.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;

class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final AppIgnoreAdapter adapter;
	private final int position;
	private final IgnoreItemHolder holder;
	private final AppInfo appInfo;

	ContentLayoutListener(AppIgnoreAdapter adapter, int position,
			IgnoreItemHolder holder, AppInfo appInfo) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
		this.appInfo = appInfo;
	}

	@Override
	public void onGlobalLayout() {
		if (adapter.layoutPending) {
			// Rows before the last and the last row get the same treatment, but only the last
			// clears the flag; a position at or beyond the current count does nothing.
			if (position < adapter.getCount() - 1) {
				adapter.lineCount = holder.contentShort.getLineCount();
				appInfo.lineCount = adapter.lineCount;
				if (appInfo.expanded) {
					// An expanded description of, say, 5 lines switches to the long view with
					// wrap-content height and padding; 2 lines or fewer leaves the layout as it
					// is.
					if (appInfo.lineCount > 2){
						holder.contentShort.setVisibility(View.GONE);
						holder.updateInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
						holder.contentLong.setVisibility(View.VISIBLE);
						holder.contentLong.setPadding(0, (int)adapter.activity.getResources().getDimension(R.dimen.app_content_top), 0, 

								(int)adapter.activity.getResources().getDimension(R.dimen.app_content_bottom));
					}

				} else {
					// Collapsed rows show the short text but keep whatever height the container
					// already has.
					holder.contentShort.setVisibility(View.VISIBLE);
					holder.contentLong.setVisibility(View.GONE);
				}

			} else if (position == adapter.getCount() - 1) {
				adapter.lineCount = holder.contentShort.getLineCount();
				appInfo.lineCount = adapter.lineCount;
				if (appInfo.expanded) {
					if (appInfo.lineCount > 2){
						holder.contentShort.setVisibility(View.GONE);
						holder.updateInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
						holder.contentLong.setVisibility(View.VISIBLE);
						holder.contentLong.setPadding(0, (int)adapter.activity.getResources().getDimension(R.dimen.app_content_top), 0, 

								(int)adapter.activity.getResources().getDimension(R.dimen.app_content_bottom));
					}
				} else {
					holder.contentShort.setVisibility(View.VISIBLE);
					holder.contentLong.setVisibility(View.GONE);
				}
				adapter.layoutPending = false;
				return;
			}
		}
	}
}
