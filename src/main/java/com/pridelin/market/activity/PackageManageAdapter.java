/*
 * Backs the batch package-management list with the SearchItems produced by the APK scan, one row
 * each, plus a header row from getView2 that shows the item count. getView fills each row from the
 * item's reused fields and wires its checkbox to the activity's checkedMap through an
 * ItemCheckListener. getItems hands out the live list, which DeleteSelectedTask edits directly
 * before calling notifyDataSetChanged.
 */
package com.pridelin.market.activity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.control.ViewListAdapter;
import com.pridelin.market.util.AppStatus;
import com.pridelin.market.util.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class PackageManageAdapter extends BaseAdapter implements ViewListAdapter {

	/**
	 * The order here is the row order, and row positions are the keys used in checkedMap.
	 */
	private ArrayList<SearchItem> items = new ArrayList<SearchItem>();
	
	final AppPackageManageBatch activity;

	public PackageManageAdapter(AppPackageManageBatch activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Maps an AppStatus code to its label; any other code gives an empty string.
	 */
	private String statusText(int status) {
		String text = "";
		if (status == AppStatus.INSTALLED) {
			text = "已安装";
		} else if (status == AppStatus.DAMAGED) {
			text = "已破损";
		} else if (status == AppStatus.UPGRADABLE) {
			text = "可升级";
		} else if (status == AppStatus.NOT_INSTALLED) {
			text = "未安装";
		} else if (status == AppStatus.NEWER_INSTALLED) {
			text = "已装新版";
		}
		return text;
	}
	
	/**
	 * Returns gray for installed and not installed, and blue for damaged, upgradable and newer
	 * installed; any other code gives an empty string.
	 */
	private String statusColor(int status) {
		String text = "";
		if (status == AppStatus.INSTALLED) {
			text = "#999999";
		} else if (status == AppStatus.DAMAGED) {
			text = "#00aaff";
		} else if (status == AppStatus.UPGRADABLE) {
			text = "#00aaff";
		} else if (status == AppStatus.NOT_INSTALLED) {
			text = "#999999";
		} else if (status == AppStatus.NEWER_INSTALLED) {
			text = "#00aaff";
		}
		return text;
	}
	
	@Override
	public View getView2(int position, View convertView, ViewGroup parent) {
		CatalogViewHolder holder = null;
		if (convertView == null) {
			holder = new CatalogViewHolder(activity);
			LayoutInflater inflater = LayoutInflater.from(activity.context);
			convertView = inflater.inflate(R.layout.app_download_header, parent, false);
			
			holder.catalogText = (TextView) convertView.findViewById(R.id.item_catalog);
			holder.catalogLayout = (RelativeLayout) convertView.findViewById(R.id.catalog_layout);
			convertView.setTag(holder);
		} else {
			holder = (CatalogViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.catalogText.setText("储存在SD卡(" + String.valueOf(getCount()) + ")");
		}
		return convertView;
	}


	public SearchItem getEntry(int position) {
		return items.get(position);
	}

	/**
	 * Returns the internal list itself, so removals by callers change what the adapter shows.
	 */
	public List getItems() {
		return items;
	}

	public void addItem(SearchItem item) {
		this.items.add(item);
	}

	public void setItems(ArrayList items2) {
		// Copies the given elements in, so later changes to the argument list do not reach the
		// adapter.
		this.items.clear();
		this.items.addAll(items2);

	}

	@Override
	public long getItemId2(int index) {
		return 0;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppPackageManageBatchViewHolder holder = null;
		if (convertView == null) {
			holder = new AppPackageManageBatchViewHolder(activity);
			LayoutInflater inflater = LayoutInflater.from(activity.context);
			convertView = inflater.inflate(R.layout.app_package_manage_item, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
			holder.timeView = (TextView) convertView.findViewById(R.id.app_time);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_package);
			holder.stateView = (TextView) convertView.findViewById(R.id.app_state);
			holder.versionView = (TextView) convertView.findViewById(R.id.app_version);
			convertView.setTag(holder);
		} else {
			holder = (AppPackageManageBatchViewHolder) convertView.getTag();
		}
		if (holder != null) {
			SearchItem item = getEntry(position);
			// Reads the fields as ApkScanTask filled them: label is the file name, remark the
			// size, detail the modified date, url the version name and count the install status.
			holder.icon.setImageDrawable(item.icon);
			holder.nameView.setText(item.label);
			holder.sizeView.setText(item.remark);
			holder.timeView.setText(item.detail);
			holder.stateView.setText(statusText(item.count));
			holder.versionView.setText(item.url);
			holder.stateView.setTextColor(Color.parseColor(statusColor(item.count)));
			// The new listener is set before setChecked so that restoring a recycled row's state
			// writes only to this position. If the old listener were still attached, the previous
			// position's entry would be changed.
			holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(this, position));
			holder.checkBox.setChecked(activity.checkedMap.get(position) != null); //根据选中状态确定是否选中项目
		}
		return convertView;
	}
	
	

}
