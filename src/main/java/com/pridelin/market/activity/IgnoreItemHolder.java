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
 * Holds the views of one app row on the AppIgnore screen, from icon and rating to the update button and
 * the update text.
 */
class IgnoreItemHolder {
	final AppIgnore outer;
    RelativeLayout itemButton;
    ImageView appIcon;
    ImageView updateImage;
    RatingBar ratingBar;
    TextView appName;
    TextView appVersion;
    TextView appSize;
    TextView ignoreText;
    TextViewEllipse contentShort;
    RelativeLayout updateButton;
    ProgressView progressBar;
    TextView updateStateText;
    MyTextView contentLong;
    RelativeLayout downloadingLayout;
    ImageView downloadStateImage;
    RelativeLayout updateInfoLayout;
    LinearLayout signatureLayout;
    IgnoreItemHolder(AppIgnore outer)
    {
        this.outer = outer;
    }
}
