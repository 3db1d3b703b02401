package com.pridelin.market.model;

/** The served version.xml. */
public class VersionInfo {
    public String apkUrl, version, versionName;
    public boolean forceUpdate;
}
