package com.pridelin.market.model;

import android.graphics.drawable.Drawable;

/** An app installed on the device, read from the PackageManager. */
public class AppRecord extends InstalledAppInfo {
    public String name, versionName, date, detail, sizeText, appName, downloadKey;
    public int sizeValue, count, size;
    public Drawable icon;
}
