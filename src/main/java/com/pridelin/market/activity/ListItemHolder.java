/*
 * Holds the container and title views of one list row for DownloadListAdapter.
 */
package com.pridelin.market.activity;

import android.widget.RelativeLayout;
import android.widget.TextView;

class ListItemHolder {
    final DownloadListAdapter outer;
    RelativeLayout container;
    TextView title;
    ListItemHolder(DownloadListAdapter outer)
    {
        this.outer = outer;
    }
}
