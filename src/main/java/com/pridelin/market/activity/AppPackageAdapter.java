/*
 * List adapter for APK packages found on storage, backed by an internal list of SearchItem. Each
 * row shows an item's icon, label, size, date, version and an install-status text whose color
 * comes from the same status code. Each row's uninstall button opens a delete dialog through
 * AppPackageDeleteListener. getView2 and getItemId2 come from ViewListAdapter and build a header
 * row showing the item count.
 */
package com.pridelin.market.activity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.control.ViewListAdapter;
import com.pridelin.market.util.AppStatus;
import com.pridelin.market.util.SearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 卸载程序管理的适配器
 * 
 * 
 */
public class AppPackageAdapter extends BaseAdapter implements ViewListAdapter {
	final AppPackageManage activity;
	/**
	 * setItems copies into this list rather than replacing it, so the reference returned by
	 * getAppItems stays current.
	 */
	private ArrayList<SearchItem> items = new ArrayList();

	/**
	 * 安装状态的文字
	 */
	private String getStatusText(int status) {
		// Status codes outside the five listed give an empty string.
		String str = "";
		if (status == AppStatus.INSTALLED) {
			str = "已安装";
		} else if (status == AppStatus.BROKEN) {
			str = "已破损";
		} else if (status == AppStatus.UPGRADABLE) {
			str = "可升级";
		} else if (status == AppStatus.NOT_INSTALLED) {
			str = "未安装";
		} else if (status == AppStatus.NEWER_INSTALLED) {
			str = "已装新版";
		}
		return str;
	}

	/**
	 * 安装状态的颜色
	 */
	private String getStatusColor(int status) {
		// getView passes this result to Color.parseColor, so the empty default is not a valid
		// color for a status code outside the five listed.
		String str = "";
		if (status == AppStatus.INSTALLED) {
			str = "#999999";
		} else if (status == AppStatus.BROKEN) {
			str = "#00aaff";
		} else if (status == AppStatus.UPGRADABLE) {
			str = "#00aaff";
		} else if (status == AppStatus.NOT_INSTALLED) {
			str = "#999999";
		} else if (status == AppStatus.NEWER_INSTALLED) {
			str = "#00aaff";
		}
		return str;
	}

	public AppPackageAdapter(AppPackageManage apppackageman) {
		activity = apppackageman;
	}

	@Override
	public View getView2(int position, View convertView, ViewGroup parent) {
		AppPackageManageHeaderHolder holder;
		// Views are looked up and cached in a holder only for a freshly inflated row; recycled
		// rows reuse the holder stored in the tag.
		if (convertView == null) {
			holder = new AppPackageManageHeaderHolder(activity);
			convertView = LayoutInflater.from(activity.activity).inflate(
					R.layout.app_download_header, parent, false);
			holder.catalogText = (TextView) convertView
					.findViewById(R.id.item_catalog);
			holder.catalogLayout = (RelativeLayout) convertView
					.findViewById(R.id.catalog_layout);
			convertView.setTag(holder);
		} else {
			holder = (AppPackageManageHeaderHolder) convertView.getTag();
		}
		if (holder != null) {
			// The header text shows the number of packages currently in the adapter.
			holder.catalogText.setText("储存在SD卡(" + String.valueOf(getCount())
					+ ")");
		}
		return convertView;
	}

	public SearchItem getAppItem(int position) {
		// An out-of-range position throws IndexOutOfBoundsException from the ArrayList.
		return (SearchItem) items.get(position);
	}

	public List getAppItems() {
		return items;
	}

	public void addItem(SearchItem searchItem) {
		// No duplicate check here; AppPackageScanTask filters by path before publishing items.
		this.items.add(searchItem);
	}

	public void setItems(ArrayList item) {
		this.items.clear();
		this.items.addAll(item);
	}

	@Override
	public long getItemId2(int position) {
		// The header row id is always 0.
		return 0;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getAppItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when items are inserted before them.
		return position;
	}

	/**
	 * 卸载适配器
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppPackageManageViewHolder holder;
		if (convertView == null) {
			holder = new AppPackageManageViewHolder(activity);
			convertView = LayoutInflater.from(activity.activity).inflate(
					R.layout.app_package_manager, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
			holder.timeView = (TextView) convertView.findViewById(R.id.app_time);
			holder.itemButton = (RelativeLayout) convertView
					.findViewById(R.id.item_button);
			holder.uninstallButton = (RelativeLayout) convertView
					.findViewById(R.id.uninstall_button);
			holder.stateView = (TextView) convertView.findViewById(R.id.app_state);
			holder.versionView = (TextView) convertView
					.findViewById(R.id.app_version);

			convertView.setTag(holder);
		} else {
			holder = (AppPackageManageViewHolder) convertView.getTag();
		}
		if (holder != null) {
			// The item's count field holds the install status code and url holds the version name,
			// as set by AppPackageScanTask.
			SearchItem item = getAppItem(position);
			holder.icon.setImageDrawable(item.icon);
			holder.nameView.setText(item.label);
			holder.sizeView.setText(item.remark);
			holder.timeView.setText(item.detail);
			holder.stateView.setText(getStatusText(item.count));
			holder.versionView.setText(item.url);
			holder.stateView.setTextColor(Color
					.parseColor(getStatusColor(item.count)));
			// A new listener on each bind captures the current position and item, so a recycled
			// row never acts on the package it showed before.
			holder.uninstallButton.setOnClickListener(new AppPackageDeleteListener(this, position,item));
		}
		return convertView;
	}
}
