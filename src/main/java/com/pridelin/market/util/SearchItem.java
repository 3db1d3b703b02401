/*
 * Serializable holder for one search result entry, with an icon, text fields, a count and a
 * position. Every field is public and can be set directly or through its setter. The setters only
 * assign, with no checks, and there are no getters, so readers use the fields.
 */
package com.pridelin.market.util;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class SearchItem implements Serializable {
	public Drawable icon;
	public String title;
	public String url;
	public String summary;
	public String label;
	public String remark;
	public String detail;
	public int count;
	public int position;
	
	public void setPosition(int position) {
		this.position = position;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void setSummary(String summary){
		this.summary = summary;
	}
	
	public void setUrl(String url){
		this.url = url;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
