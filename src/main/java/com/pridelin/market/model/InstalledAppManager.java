package com.pridelin.market.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pridelin.market.control.AppHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The sizes of the installed packages, read from their apk files. */
public class InstalledAppManager {
    private final PackageManager packageManager;
    private final Map<String, Long> sizes = new HashMap<String, Long>();

    public InstalledAppManager(Context context) {
        packageManager = context.getPackageManager();
    }

    /** Forgets the sizes read so far, so they are read again. */
    public void refresh() {
        sizes.clear();
    }

    private long sizeOf(String pkg) {
        Long size = sizes.get(pkg);
        if (size == null) {
            try {
                size = new File(packageManager.getApplicationInfo(pkg, 0).sourceDir).length();
            } catch (Exception e) {
                size = 0L;
            }
            sizes.put(pkg, size);
        }
        return size;
    }

    /** [0] the size as text, [1] the size in bytes. */
    public String[] getSizeInfo(String pkg) {
        long size = sizeOf(pkg);
        return new String[] { AppHelper.formatSize(size), String.valueOf(size) };
    }

    /** [0] the size as text, [1] the size in whole megabytes followed by "MB". */
    public String[] getPackageDetails(String pkg) {
        long size = sizeOf(pkg);
        return new String[] { AppHelper.formatSize(size), size / (1024 * 1024) + "MB" };
    }
}
