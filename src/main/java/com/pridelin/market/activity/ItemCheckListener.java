/*
 * Keeps checkedMap in step with one row's checkbox. Checking puts the row position as a key and
 * unchecking removes it, so the map's size is the number of checked rows.
 */
package com.pridelin.market.activity;

import android.widget.CompoundButton;

/**
 * 安装包项选中状态改变时的监听
 */
class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {

	final PackageManageAdapter adapter;
	private final int position;

	ItemCheckListener(PackageManageAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			adapter.activity.checkedMap.put(position, isChecked);
		} else {
			adapter.activity.checkedMap.remove(Integer.valueOf(position)); //直接删除选中项
		}
	}
}
