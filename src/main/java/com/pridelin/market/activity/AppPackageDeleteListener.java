/*
 * Uninstall-button listener for one package row. It opens AppDelPackageDialog with the row's
 * position and APK path and expects the result under request code 101.
 */
package com.pridelin.market.activity;

import android.content.Intent;
import android.view.View;

import com.pridelin.market.util.SearchItem;

/**
 * 卸载程序
 * 
 */
class AppPackageDeleteListener implements View.OnClickListener {
	final AppPackageAdapter adapter;
	private final int position;
	private final SearchItem item;

	AppPackageDeleteListener(AppPackageAdapter data, int position,
			SearchItem item) {
		this.adapter = data;
		this.position = position;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(adapter.activity.activity, AppDelPackageDialog.class);
		intent.putExtra("position", position);
		// summary carries the APK's absolute path, as AppPackageScanTask stores it.
		intent.putExtra("path", item.summary);
		adapter.activity.startActivityForResult(intent, 101);
	}
}
