/*
 * Plain holder for one app entry's title, link, icon link and index.
 */
package com.pridelin.market.activity;

public class AppItemInfo {
	public String title;
	public String url;
	public String iconUrl;
	public int index;
}
