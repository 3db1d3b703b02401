/*
 * Caches the views of one update list row, so getView can rebind a recycled row from its tag
 * without repeating findViewById; update refers back to the owning screen.
 */
package com.pridelin.market.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelin.market.control.ProgressView;
import com.pridelin.market.util.MyTextView;
import com.pridelin.market.util.TextViewEllipse;

class UpdateItemViewHolder {
    TextView appName;
    TextView appSize;
    TextView appVersion;
    /**
     * updateItemView fills only the download-related fields of a fresh holder, so the other fields
     * can be null there.
     */
    TextViewEllipse contentShort;
    RelativeLayout downloadingLayout;
    ImageView downloadStateImage;
    ProgressView downloadProgress;
    RelativeLayout itemButton;
    RelativeLayout updateButton;
    ImageView updateImage;
    RelativeLayout updateInfoLayout;
    TextView updateStateText;
    RatingBar ratingBar;
    LinearLayout signatureLayout;
    MyTextView contentLong;
    TextView ignoreText;
    ImageView appIcon;
    final AppUpdate update;

    UpdateItemViewHolder(AppUpdate update) {
        this.update = update;
    }
}
