package com.pridelin.market.model;

import android.graphics.drawable.Drawable;

/** An app installed on the device, read from the PackageManager. */
public class AppRecord extends InstalledAppInfo {
    public String name, versionName, date, detail, installDate, label, sizeText, appName, downloadKey;
    public int sizeValue, count, size;
    public long sizeBytes;
    public Drawable icon;
}
