/*
 * Plain holder of an update's apk URL, version name and force flag.
 */
package com.pridelin.market.model;

/** The served version.xml. */
public class VersionInfo {
    public String apkUrl, versionName;
    public boolean forceUpdate;
}
