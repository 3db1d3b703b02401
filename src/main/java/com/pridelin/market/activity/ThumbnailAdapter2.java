/*
 * Feeds screenshot images to a list view from a raw list of image names set through setItems. Each
 * row reuses its view and DetailImageHolder through the view tag, and asks the activity's
 * imageFetcher to load the named image into it.
 */
package com.pridelin.market.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pridelin.bitmapfun.util.RecyclingImageView;
import com.pridelin.market.R;

import java.util.ArrayList;

/**
 * 截屏界面的适配器
 * 
 * @see AppDetailActivity
 *
 */
public class ThumbnailAdapter2 extends BaseAdapter {
	final AppDetailActivity activity;
	public ThumbnailAdapter2(AppDetailActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("rawtypes")
	public ArrayList items = null;

	@SuppressWarnings("rawtypes")
	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so setItems(null) is allowed before any data
		// arrives.
		if (items != null && items.size() != 0) {
			return items.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DetailImageHolder holder;
		if (view == null) {
			holder = new DetailImageHolder(activity);
			LayoutInflater inflater = LayoutInflater.from(activity.context);
			view = inflater.inflate(R.layout.app_detail_thumbnail, null);
			holder.image = (RecyclingImageView) view.findViewById(R.id.app_thumbnail);
			view.setTag(holder);
			
		} else {
			holder = (DetailImageHolder) view.getTag();
		}
		if (holder != null) {
			// Items must be Strings; the cast fails for any other element.
			String imageFileName = (String) items.get(position);
			holder.image.setTag(imageFileName);
			activity.imageFetcher.loadImage(imageFileName, holder.image);
			return view;
		}
		return null;
	}

}
