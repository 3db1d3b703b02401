package com.pridelin.market.model;

/** An installed package and its version. */
public class InstalledAppInfo {
    public String packageName;
    public int versionCode;
}
