/*
 * Handles a click on the short description by flipping the item's expanded flag; for descriptions
 * measured at more than two lines it also swaps between the short text in a fixed-height layout
 * and the long text in a wrap-content layout with padding.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;

class ContentToggleClickListener implements View.OnClickListener {
    final UpdateListAdapter adapter;
    private final AppInfo item;
    private final UpdateItemViewHolder holder;

    ContentToggleClickListener(UpdateListAdapter adapter, AppInfo item, UpdateItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {
        if (this.item.expanded) {
            if (this.item.lineCount > 2) {
                // Collapsing pins updateInfoLayout to the app_update_simple_text_height dimension,
                // so the row returns to its short height.
                this.holder.updateInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        (int) this.adapter.update.getResources().getDimension(R.dimen.app_update_simple_text_height)));
                this.holder.contentShort.setVisibility(View.VISIBLE);
                this.holder.contentLong.setVisibility(View.GONE);
            }
            // The flag flips even when the line count is two or less, so ContentLineCountListener
            // sees the new state on its next layout pass.
            this.item.expanded = false;
            return;
        }
        if (this.item.lineCount > 2) {
            this.holder.updateInfoLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.holder.contentShort.setVisibility(View.GONE);
            this.holder.contentLong.setVisibility(View.VISIBLE);
            this.holder.contentLong.setPadding(0, (int) this.adapter.update.getResources().getDimension(R.dimen.app_content_top),
                    0, (int) this.adapter.update.getResources().getDimension(R.dimen.app_content_bottom));
        }
        this.item.expanded = true;
    }
}
