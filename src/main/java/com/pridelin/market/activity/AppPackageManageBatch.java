/*
 * Shows the apk files held in the application's package map, plus those the background scan adds,
 * with a check per row. Checks live in checkedMap keyed by list position, so they refer to
 * whatever row sits at that position in the adapter. A delete turns the checked positions into
 * adapter entries in selectedList and hands that list to DeleteSelectedTask. Leaving through the
 * back button calls the scan's onCancelled before the screen finishes.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.QuickActionPopup;
import com.pridelin.market.util.SearchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量删除安装包: the apk files of AppPackageManage with check boxes. 删除 deletes the checked
 * ones through DeleteSelectedTask, the title opens the 下载管理 / 安装包管理 menu, and 取消 goes
 * back.
 */
public class AppPackageManageBatch extends BaseActivity implements
		View.OnClickListener {
	Context context;
	MyApplication app;
	PackageManageAdapter adapter;
	/**
	 * Kept so the back button can call onCancelled on the running scan.
	 */
	ApkScanTask loadTask;
	ListView packageList;
	TextView emptyText;
	ImageView checkAllButton;
	QuickActionPopup popupMenu;
	/** As AppDownLoadManager.manageType: 0 下载管理, 1 安装包管理 (this screen). */
	int managerType = 1;
	/** 选中项: list position to true. */
	Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	/** The checked items handed to DeleteSelectedTask. */
	List<SearchItem> selectedList = new ArrayList<SearchItem>();
	/** 选中项总数, set by DeleteSelectedTask. */
	int status;

	static void start(Context ct) {
		Intent intent = new Intent();
		intent.setClass(ct, AppPackageManageBatch.class);
		ct.startActivity(intent);
	}

	/**
	 * Static and given the activity, so the popup is stored in that activity's popupMenu field.
	 */
	static void showManageMenu(AppPackageManageBatch activity, View view) {
		ActionItem action0 = new ActionItem();
		action0.setTitle("下载管理");
		action0.setClickListener(new AppPackageManageBatchDownloadListener(activity));
		ActionItem action1 = new ActionItem();
		action1.setTitle("安装包管理");
		action1.setClickListener(new AppPackageManageBatchInstalledListener(activity));
		activity.popupMenu = new QuickActionPopup(view);
		activity.popupMenu.setAnimStyle(1);
		activity.popupMenu.addItem(action0);
		activity.popupMenu.addItem(action1);
		activity.popupMenu.showPopup();
	}

	/**
	 * The status comes from AppDownLoadManager.checkInstallStatus with this activity as context.
	 */
	int getInstallStatus(PackageManager pm, String pkg, int versionCode, String size) {
		return AppDownLoadManager.checkInstallStatus(this, pkg, versionCode, size);
	}

	/**
	 * Delegates to AppPackageManage, so both screens format dates and sizes the same way.
	 */
	String getFileModifiedDate(String path) {
		return AppPackageManage.getFileModifiedDate(path);
	}

	String readFileSize(String path) {
		return AppPackageManage.readFileSize(path);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_package_manage_batch);
		context = this;
		app = MyApplication.getInstance();
		packageList = (ListView) findViewById(R.id.package_list);
		emptyText = (TextView) findViewById(R.id.suggest_null);
		checkAllButton = (ImageView) findViewById(R.id.check_all);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.app_manage_type_layout).setOnClickListener(
				new AppPackageManageBatchSortListener(this));
		checkAllButton.setOnClickListener(this);
		findViewById(R.id.delete_button).setOnClickListener(this);

		adapter = new PackageManageAdapter(this);
		// The scan publishes only paths not yet in the package map, so the ones found before are
		// listed from it.
		adapter.setItems(new ArrayList(app.getUtilMap().values()));
		packageList.setAdapter(adapter);

		loadTask = new ApkScanTask(this);
		// From Honeycomb on, the scan runs on the thread pool so it need not wait behind other
		// tasks on the serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		} else {
			loadTask.execute(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout: // 取消
			loadTask.onCancelled();
			finish();
			break;
		case R.id.check_all: // 反选
			// Inverts every check: with three rows and only row 1 checked, rows 0 and 2 end up
			// checked and row 1 unchecked.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (checkedMap.get(i) != null) {
					checkedMap.remove(Integer.valueOf(i));
				} else {
					checkedMap.put(i, true);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete_button: // 删除选中项
			// With nothing checked the click does nothing; otherwise selectedList is cleared and
			// rebuilt, so entries from an earlier delete are not sent again.
			if (checkedMap.size() > 0) {
				selectedList.clear();
				// A HashMap keeps no position order, so the entries need not follow the list's
				// order.
				for (Integer position : checkedMap.keySet()) {
					selectedList.add(adapter.getEntry(position));
				}
				new DeleteSelectedTask(this, context).execute(selectedList);
			}
			break;
		}
	}
}
