package com.pridelin.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.QuickActionPopup;
import com.pridelin.market.download.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 安装包管理: lists the apk files on external storage, found by AppPackageScanTask and kept in
 * the package map (MyApplication.getUtilMap(), keyed by path). A row click installs the file, and
 * its delete button asks AppDelPackageDialog, whose result comes back under request code 101.
 */
public class AppPackageManage extends BaseActivity implements
		AdapterView.OnItemClickListener {
	Context activity;
	MyApplication app;
	AppPackageAdapter adapter;
	AppPackageScanTask loadTask;
	TextView emptyText;
	QuickActionPopup popupMenu;
	/** As AppDownLoadManager.manageType: 0 下载管理, 1 安装包管理 (this screen). */
	int managerType = 1;

	/** The install status codes of AppDownLoadManager.checkInstallStatus (see AppStatus). */
	int getInstallStatus(PackageManager pm, String pkg, int versionCode, String size) {
		return AppDownLoadManager.checkInstallStatus(this, pkg, versionCode, size);
	}

	/** yyyy-MM-dd */
	static String getFileModifiedDate(String path) {
		return AppHelper.formatDateDash(new File(path).lastModified());
	}

	/** An empty file gives "0 B", which getInstallStatus reads as broken. */
	static String readFileSize(String path) {
		return AppHelper.formatSize(new File(path).length());
	}

	void showManageMenu(View view) {
		ActionItem action0 = new ActionItem();
		action0.setTitle("下载管理");
		action0.setClickListener(new AppPackageManageDownloadListener(this));
		ActionItem action1 = new ActionItem();
		action1.setTitle("安装包管理");
		action1.setClickListener(new AppPackageManageInstalledListener(this));
		popupMenu = new QuickActionPopup(view);
		popupMenu.setAnimStyle(1);
		popupMenu.addItem(action0);
		popupMenu.addItem(action1);
		popupMenu.showPopup();
	}

	void showBatchMenu(View view) {
		ActionItem action0 = new ActionItem();
		action0.setTitle("批量删除");
		action0.setClickListener(new AppPackageManageBatchListener(this));
		popupMenu = new QuickActionPopup(view);
		popupMenu.setAnimStyle(1);
		popupMenu.addItem(action0);
		popupMenu.showPopup();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_package_manage);
		activity = this;
		app = MyApplication.getInstance();
		ListView packageList = (ListView) findViewById(R.id.package_list);
		emptyText = (TextView) findViewById(R.id.suggest_null);
		findViewById(R.id.back_layout).setOnClickListener(
				new AppPackageManageCancelListener(this));
		findViewById(R.id.app_manage_type_layout).setOnClickListener(
				new AppPackageManageSortListener(this));
		findViewById(R.id.more).setOnClickListener(
				new AppPackageManageFilterListener(this));

		adapter = new AppPackageAdapter(this);
		// The scan publishes only paths not yet in the package map, so the ones found before are
		// listed from it.
		adapter.setItems(new ArrayList(app.getUtilMap().values()));
		packageList.setAdapter(adapter);
		packageList.setOnItemClickListener(this);

		loadTask = new AppPackageScanTask(this);
		// doInBackground casts its parameters to Integer[].
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { 0 });
		} else {
			loadTask.execute(new Integer[] { 0 });
		}
	}

	/**
	 * Back from the batch screen or the installer: the package map may have lost files, so the
	 * list is read from it again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		adapter.setItems(new ArrayList(app.getUtilMap().values()));
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/** 安装 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppHelper.installApk(activity, adapter.getAppItem(position).summary);
	}

	/**
	 * 101 comes from AppDelPackageDialog: on OK the file at path is deleted, and its row and
	 * package map entry go with it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 101 && resultCode == RESULT_OK) {
			int position = intent.getIntExtra("position", -1);
			String path = intent.getStringExtra("path");
			if (FileUtils.deleteFile(path)) {
				adapter.getAppItems().remove(position);
				app.getUtilMap().remove(path);
				adapter.notifyDataSetChanged();
				if (adapter.getCount() == 0) {
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
