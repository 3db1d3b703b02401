package com.pridelin.market.download;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/** File checks for the downloaded apks. */
public class FileUtils {
    /** Whether the completion sound is played when a download finishes. */
    public static boolean soundEnabled = true;

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** The package name inside the apk at apkPath, or null when it can't be read. */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }
}
