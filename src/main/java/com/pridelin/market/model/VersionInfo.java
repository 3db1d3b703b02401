package com.pridelin.market.model;

/** The served version.xml. */
public class VersionInfo {
    public String apkUrl, url, version, versionName;
    public boolean forceUpdate;
}
