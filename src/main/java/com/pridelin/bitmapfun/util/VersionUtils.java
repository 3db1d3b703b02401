/*
 * Tells whether the device runs Honeycomb or a later release.
 */
package com.pridelin.bitmapfun.util;

import android.os.Build;

class VersionUtils {

    static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
