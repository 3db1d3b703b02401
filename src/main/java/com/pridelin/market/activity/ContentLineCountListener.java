/*
 * Measures each update row's description after the row is laid out, then shows either its short or
 * its long text to match the item's expanded flag. The adapter creates one listener for each bound
 * row that has a description and registers it on the short text view, so every global layout calls
 * onGlobalLayout while the adapter's firstLayout flag is true. The measured line count is written
 * to both the item and the adapter's contentLineCount. ContentToggleClickListener later reads
 * item.lineCount to decide whether a click changes the layout.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;

class ContentLineCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final UpdateListAdapter adapter;
    private final int position;
    private final UpdateItemViewHolder holder;
    private final AppInfo item;

    ContentLineCountListener(UpdateListAdapter adapter, int position, UpdateItemViewHolder holder, AppInfo item) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.item = item;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        // Once firstLayout is false every callback returns without doing anything, so line counts
        // are only measured until the last row has been laid out.
        if (this.adapter.firstLayout) {
            // This branch covers positions before the last row, e.g. 0 to 3 when getCount() is 5;
            // position 4 takes the branch below, and a position at or past getCount() matches
            // neither.
            if (this.position < this.adapter.getCount() - 1) {
                this.adapter.contentLineCount = this.holder.contentShort.getLineCount();
                this.item.lineCount = this.adapter.contentLineCount;
                if (this.item.expanded) {
                    // The long text is only swapped in for descriptions of more than two lines; an
                    // expanded item of one or two lines keeps whatever visibility the row already
                    // had.
                    if (this.item.lineCount > 2) {
                        this.holder.contentShort.setVisibility(View.GONE);
                        this.holder.updateInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        this.holder.contentLong.setVisibility(View.VISIBLE);
                        this.holder.contentLong.setPadding(0,
                                (int) this.adapter.update.getResources().getDimension(R.dimen.app_content_top), 0,
                                (int) this.adapter.update.getResources().getDimension(R.dimen.app_content_bottom));
                    }
                } else {
                    this.holder.contentShort.setVisibility(View.VISIBLE);
                    this.holder.contentLong.setVisibility(View.GONE);
                }
            } else if (this.position == this.adapter.getCount() - 1) {
                this.adapter.contentLineCount = this.holder.contentShort.getLineCount();
                this.item.lineCount = this.adapter.contentLineCount;
                if (this.item.expanded) {
                    if (this.item.lineCount > 2) {
                        this.holder.contentShort.setVisibility(View.GONE);
                        this.holder.updateInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        this.holder.contentLong.setVisibility(View.VISIBLE);
                        this.holder.contentLong.setPadding(0,
                                (int) this.adapter.update.getResources().getDimension(R.dimen.app_content_top), 0,
                                (int) this.adapter.update.getResources().getDimension(R.dimen.app_content_bottom));
                    }
                } else {
                    this.holder.contentShort.setVisibility(View.VISIBLE);
                    this.holder.contentLong.setVisibility(View.GONE);
                }
                // The last item has been laid out; stop measuring line counts
                this.adapter.firstLayout = false;
            }
        }
    }
}
