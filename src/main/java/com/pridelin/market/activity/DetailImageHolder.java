/*
 * Holds a RecyclingImageView slot, filled in by callers, together with the AppDetailActivity it
 * was made for.
 */
package com.pridelin.market.activity;

import com.pridelin.bitmapfun.util.RecyclingImageView;

class DetailImageHolder {

    RecyclingImageView image;

    final AppDetailActivity activity;

    DetailImageHolder(AppDetailActivity appDetailActivity) {
        super();
        this.activity = appDetailActivity;
    }
}
