/*
 * External storage checks plus the download directory, copied from AppHelper.appDirPath once when
 * the class initializes.
 */
package com.download.util;

import android.os.Environment;
import android.os.StatFs;

import com.pridelin.market.control.AppHelper;

public class StorageUtils {

    public static final String storageDir = AppHelper.appDirPath;

    public static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableBytes() {
        String sdcard = Environment.getExternalStorageDirectory().toString();
        long availableBytes = 0;
        try {
            StatFs fs = new StatFs(sdcard);
            // The block size is cast to long so the product is computed in long; any
            // RuntimeException from StatFs leaves 0.
            availableBytes = fs.getAvailableBlocks() * (long) fs.getBlockSize();
        } catch (RuntimeException exc) {}
        return availableBytes;
    }

    /**
     * Reads the same state as isStorageMounted and returns the same result.
     */
    public static boolean isStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

}
