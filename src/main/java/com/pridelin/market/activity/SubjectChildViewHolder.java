/*
 * Caches a child row's button, icon and name views so a recycled row skips findViewById on rebind.
 */
package com.pridelin.market.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class SubjectChildViewHolder {
	
	RelativeLayout itemButton;
	ImageView icon;
	TextView nameView;
	
	final AppSubjectChildItem activity;
	
	SubjectChildViewHolder(AppSubjectChildItem asci) {
		this.activity = asci;
	}
	
}
