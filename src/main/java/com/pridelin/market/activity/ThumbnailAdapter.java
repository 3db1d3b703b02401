/*
 * Supplies screenshot thumbnails: each row is an image view whose picture the activity's bitmap
 * fetcher loads from the URL at that position. Rows are reused through ThumbnailViewHolder, and
 * setImages followed by notifyDataSetChanged replaces the URL list.
 */
package com.pridelin.market.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pridelin.bitmapfun.util.RecyclingImageView;
import com.pridelin.market.R;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {

	ArrayList<String> images = null;
	final AppSubjectDetail activity;
	
	public ThumbnailAdapter(AppSubjectDetail asd) {
		this.activity = asd;
	}
	
	public void setImages(ArrayList<String> list) {
		images = list;
	}
	
	public int getCount() {
		// A null list counts as empty, so getItem and getView are not reached for any row before
		// setImages supplies a list.
		return images != null ? images.size() : 0;
	}

	public Object getItem(int arg0) {
		return images.get(arg0);
	}

	public long getItemId(int arg0) {
		// Every row reports the same id, 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View contentView = null;
		ThumbnailViewHolder holder = null;
		if (convertView == null) {
			holder = new ThumbnailViewHolder(activity);
			contentView = LayoutInflater.from(activity.activity).inflate(R.layout.app_detail_thumbnail, null);
			holder.thumbnail = (RecyclingImageView)contentView.findViewById(R.id.app_thumbnail);
			contentView.setTag(holder);
		} else {
			holder = (ThumbnailViewHolder)convertView.getTag();
			contentView = convertView;
		}
		if (holder != null) {
			String tag = images.get(position);
			// The URL tag is set before the load so a recycled view carries the URL of its current
			// position.
			holder.thumbnail.setTag(tag);
			activity.bitmapFetcher.loadImage(tag, holder.thumbnail);
		} else {
			contentView = null;
		}
		return contentView;
	}

	
}
