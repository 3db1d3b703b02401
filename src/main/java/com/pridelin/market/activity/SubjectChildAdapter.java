/*
 * Binds a list of SubjectInfo entries to rows showing an icon and a title, reusing rows through
 * SubjectChildViewHolder. Each row gets a click listener that opens its entry. The list is
 * supplied by setItems, and callers must then call notifyDataSetChanged for the view to redraw.
 */
package com.pridelin.market.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.SubjectInfo;

import java.util.ArrayList;

public class SubjectChildAdapter extends BaseAdapter {

	ArrayList<SubjectInfo> items = null;
	final AppSubjectChildItem activity;
	
	public SubjectChildAdapter(AppSubjectChildItem asci) {
		this.activity = asci;
	}
	
	public void setItems(ArrayList<SubjectInfo> list) {
		items = list;
	}
	
	public int getCount() {
		// With no list set the count is 0, so the list view never asks getItem for a row while
		// items is null.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		SubjectInfo item = (SubjectInfo) getItem(position);
		SubjectChildViewHolder holder = null;
		if (convertView == null) {
			holder = new SubjectChildViewHolder(activity);
			// Inflating against the parent without attaching lets the row take the parent's layout
			// params.
			convertView = LayoutInflater.from(activity.context).inflate(R.layout.app_subject_child_second_item, parent, false);
			holder.itemButton = (RelativeLayout)convertView.findViewById(R.id.item_button);
			holder.icon = (ImageView)convertView.findViewById(R.id.app_icon);
			holder.nameView = (TextView)convertView.findViewById(R.id.app_name);
			convertView.setTag(holder);
		} else {
			holder = (SubjectChildViewHolder)convertView.getTag();
		}
		if (holder != null) {
			// The icon is tagged with its URL before the loader is asked for the image, so a
			// recycled row carries the URL of its current entry.
			holder.icon.setTag(item.imageUrl);
			holder.nameView.setText(item.title);
			DebugLog.error("35hwm", "info.cate_name=" + item.title);
			activity.imageLoader.loadImage(item.imageUrl, holder.icon);
			// A new listener is created on every bind so it holds this row's entry and position,
			// not those from the row's earlier use.
			holder.itemButton.setOnClickListener(new SubjectItemClickListener(this, item, position));
		}
		return convertView;
	}

}
