package com.pridelin.bitmapfun.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable BitmapWorkerTask wraps a loaded bitmap in before Honeycomb. It adds nothing to
 * BitmapDrawable.
 */
class RecyclingBitmapDrawable extends BitmapDrawable {

    RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
