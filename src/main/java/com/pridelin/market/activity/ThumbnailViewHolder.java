/*
 * Holds a thumbnail row's image view so a recycled row reuses it without another lookup.
 */
package com.pridelin.market.activity;

import com.pridelin.bitmapfun.util.RecyclingImageView;

class ThumbnailViewHolder {
	
	RecyclingImageView thumbnail;
	
	final AppSubjectDetail activity;
	
	ThumbnailViewHolder(AppSubjectDetail asd) {
		this.activity = asd;
	}
	
}
