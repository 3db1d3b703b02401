/*
 * Holds one list row's views so listeners such as DownloadClickListener can update that row's
 * progress bar, action icon, action text and status icon directly.
 */
package com.pridelin.market.control;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemViewHolder {

    final AppListAdapter adapter;
	ImageView icon;
	TextView titleView;
	RatingBar ratingBar;
	TextView sizeView;
	TextView actionText;
	ImageView statusIcon;
	ImageView actionIcon;
	RelativeLayout actionLayout;
	ProgressView progressBar;
	TextView countView;
	RelativeLayout progressLayout;
	RelativeLayout itemLayout;

	ItemViewHolder(AppListAdapter adapter) {
	    this.adapter = adapter;
	}
}
