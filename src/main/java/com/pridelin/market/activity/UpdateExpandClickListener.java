/*
 * Toggles one update row between short and full release notes. The flag is kept on the AppInfo
 * rather than on the view holder, so each app keeps its own state.
 */
package com.pridelin.market.activity;

import android.view.View;

import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;

class UpdateExpandClickListener implements android.view.View.OnClickListener {

    private final UpdateItemViewHolder views;
    private final AppInfo info;
    final UpdateListAdapter owner;

    UpdateExpandClickListener(UpdateListAdapter updatelistadapter, AppInfo appinfo, UpdateItemViewHolder updateitemviewholder) {
        owner = updatelistadapter;
        info = appinfo;
        views = updateitemviewholder;
    }

    public void onClick(View view) {
        // Collapse the update notes back to the short form
        if (info.expanded) {
            // Rows of two lines or fewer change no views when collapsing; only the flag flips.
            if (info.lineCount > 2) {
                // Width -1 is MATCH_PARENT, and the height goes back to the fixed short-text
                // dimension.
                views.updateInfoLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, (int) owner.update.getResources().getDimension(R.dimen.app_update_simple_text_height)));
                views.contentShort.setVisibility(View.VISIBLE);
                views.contentLong.setVisibility(View.GONE);
            }
            info.expanded = false;
            return;
        }
        // Expand the update notes to full length
        if (info.lineCount > 2) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the block grows to fit the full
            // text.
            views.updateInfoLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
            views.contentShort.setVisibility(View.GONE);
            views.contentLong.setVisibility(View.VISIBLE);
            // The long text gets top and bottom padding from dimension resources, with zero left
            // and right padding.
            views.contentLong.setPadding(0, (int) owner.update.getResources().getDimension(R.dimen.app_content_top), 0, (int) owner.update.getResources().getDimension(R.dimen.app_content_bottom));
        }
        info.expanded = true;
    }
}
