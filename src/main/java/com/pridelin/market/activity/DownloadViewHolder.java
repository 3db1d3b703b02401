/*
 * Holds the child views of one download-list row. Its package-private fields are filled outside
 * this class, and DownloadClickListener changes actionButton's background through it to show pause
 * or resume.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DownloadViewHolder {
    
	final DownloadListAdapter outer;
    RelativeLayout container;
    View divider;
    RelativeLayout stateLayout;
    ImageView icon;
    ImageView iconOverlay;
    TextView statusText;
    TextView nameText;
    TextView percentText;
    ImageView actionButton;
    ProgressBar progressBar;
    LinearLayout detailLayout;
    TextView sizeText;
    TextView timeText;
    TextView speedText;
    View separator;
    RelativeLayout actionLayout;
    /**
     * Takes the owning adapter so that listeners given this holder can reach the adapter's state.
     */
    public DownloadViewHolder(DownloadListAdapter outer)
    {
        this.outer = outer;
    }
}
