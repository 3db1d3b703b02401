/*
 * Holds the header row's views so PackageManageAdapter.getView2 can find them again from a
 * recycled view's tag.
 */
package com.pridelin.market.activity;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 目录分类对应的视图
 */
class CatalogViewHolder {
	
	final AppPackageManageBatch activity;
	
	TextView catalogText; //标题内容
	RelativeLayout catalogLayout; //标题项总的布局
	
	CatalogViewHolder(AppPackageManageBatch activity) {
		this.activity = activity;
	}

}
