/*
 * Binds a list of AppInfo records to rows that show an icon, a name and a check box. Each row view
 * is reused through a ViewHolder stored as the view's tag. The owning ListView is kept so that
 * refreshCheck can reach an on-screen row directly. setItems must be called before rows are read
 * by position; until then getCount reports zero.
 */
package com.pridelin.market.recommand;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.image.ImageLoader;
import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

	Context context;

	/**
	 * Raw list whose elements itemAt casts to AppInfo.
	 */
	ArrayList items;

	ListView listView;

	ImageLoader imageLoader;

	public AppListAdapter(Context context, ListView listView) {
		super();

		this.context = context;
		this.listView = listView;

		imageLoader = ImageLoader.getInstance(this.context);
	}

	public AppInfo itemAt(int position) {
		return (AppInfo) items.get(position);
	}

	public void setItems(ArrayList array) {
		this.items = array;
	}

	// Updates the check box of a visible row without rebinding the whole list.
	public void refreshCheck(int position) {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		// Children are indexed from the first visible row, so position 10 with first visible 7
		// maps to child 3. Rows that are off screen give null and are skipped.
		View view = listView.getChildAt(position - firstVisiblePosition);
		if (view != null) {
			AppInfo item = (AppInfo) items.get(position);

			CheckBox check = ((CheckBox) view.findViewById(R.id.app_check));
			if (check != null) {
				check.setChecked(item.checked);
			}

		}

	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppInfo item = itemAt(position);
		// Only a newly inflated view gets a new holder; a recycled view keeps the holder it was
		// given earlier.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder(this);
			convertView = View.inflate(context, R.layout.recommadn_dialog_item,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			holder.check = (CheckBox) convertView.findViewById(R.id.app_check);

			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder != null) {

			// Concatenating with "" shows a null name as the text "null" instead of failing.
			holder.name.setText("" + item.name);

			imageLoader.loadImage(item.iconUrl, holder.icon);

			holder.check.setChecked(item.checked);

		}

		return convertView;
	}

}
