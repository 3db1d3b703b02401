package com.pridelin.market.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelin.market.control.ProgressView;
import com.pridelin.market.util.MyTextView;
import com.pridelin.market.util.TextViewEllipse;

/**
 * Holds the views of one app row on the AppIgnore screen, from icon and rating to the action and
 * footer areas.
 */
class IgnoreItemHolder {
	final AppIgnore outer;
    RelativeLayout topLayout;
    ImageView icon;
    ImageView badge;
    RatingBar rating;
    TextView name;
    TextView count;
    TextView size;
    TextView price;
    TextViewEllipse description;
    RelativeLayout bottomLayout;
    ProgressView progressView;
    TextView textView;
    MyTextView label;
    RelativeLayout actionLayout;
    ImageView arrow;
    RelativeLayout footerLayout;
    LinearLayout infoLayout;
    IgnoreItemHolder(AppIgnore outer)
    {
        this.outer = outer;
    }
}
