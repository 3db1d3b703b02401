package com.pridelin.market.control;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Action item with an icon, a title and a click listener.
 */
public class ActionItem {
	/**
	 * Names are swapped: title holds the Drawable and icon holds the String, so getTitle returns
	 * icon.
	 */
	private Drawable title; 
	private String icon;  
    private View.OnClickListener clickListener;
	private Integer position = -1;

	/**
	 * get button name
	 */
	public String getTitle() {
		return this.icon;
	}
	
	/**
	 * set button click listener
	 */ 
	public void setClickListener( View.OnClickListener clickListener ) {
		this.clickListener = clickListener;
	}
	
	public void setTitle(String icon) {
		this.icon =icon;
	}
	
	public Drawable getIcon(){
		return this.title;
	}
	
	public View.OnClickListener getClickListener() {
		return this.clickListener;
	}
	 
}
