/*
 * Dialog listing recommended apps as a checkable list and installing the checked ones. The list
 * itself lives in MyApplication's update results, shared with FetchRecommendTask and LoadPageTask.
 * The dialog shows it, pages more in through LoadPageTask when it is short or scrolled near its
 * end, and toggles checks in place. Page number and page count are seeded from the application's
 * mode and state, then kept current by each LoadPageTask. Installing a checked app either opens an
 * already downloaded APK or asks the download service to fetch it, subject to a Wi-Fi-only
 * setting.
 */
package com.pridelin.market.recommand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;

import java.io.File;
import java.util.ArrayList;

public class RecommendDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	Button jumpButton, installButton;
	ListView listView;
	AppListAdapter adapter;

	Context context;

	/**
	 * Written by RecommendScrollListener: the position just after the last visible row, and the
	 * total row count.
	 */
	int lastVisible, totalItems;
	LinearLayout loadingView;
	public int totalPages, curPage = 1;
	MyApplication app;

	String urlTemplate = "http://json.recommend.example/json/bibei/%d.json";

	/**
	 * Both are raised by each new LoadPageTask and cleared when it delivers.
	 */
	boolean firstLoading = false, pageLoading = false;

	public RecommendDialog(Context context) {
		super(context, R.style.mydialog_style);

		this.context = context;
		setContentView(R.layout.recommand_dialog);

		app = MyApplication.getInstance();
		initViews();

		adapter = new AppListAdapter(context, listView);
		listView.setAdapter(adapter);
		// The application stores the page count as state and the current page as mode.
		totalPages = app.getState();
		curPage = app.getMode();

	}

	private void initViews() {
		jumpButton = (Button) findViewById(R.id.btn_recommand_dialog_jumb);
		installButton = (Button) findViewById(R.id.btn_recommand_dialog_install);
		listView = (ListView) findViewById(R.id.dialog_listview);
		loadingView = (LinearLayout) findViewById(R.id.suggest_loading);

		listView.setOnItemClickListener(this);
		jumpButton.setOnClickListener(this);
		installButton.setOnClickListener(this);

		initScrollListener();

	}

	private void initScrollListener() {
		listView.setOnScrollListener(new RecommendScrollListener(this));
	}

	public void installSelected() {
		ArrayList updateResults = app.getUpdateResults();

		if (updateResults != null) {
			DebugLog.error("tag", "tree this is size:"
					+ updateResults.size());
			for (int i = 0; i < updateResults.size(); i++) {
				AppInfo info = (AppInfo) updateResults.get(i);
				if (info.checked) {
					// Download tasks are keyed by app url. State 1 installs the saved APK when the
					// file exists; state 0 only logs, since that download is already queued; any
					// other state, or no task, starts a new download.
					DownloadTask task = app.getAppInfoMap().get(info.url);
					if (task != null) {
						if (task.state == 1) {
							String path = AppHelper.appDirPath + "/"
									+ info.name + ".apk";
							DebugLog.error("tag", "tree this done path:"+path);
							if (new File(path).exists()) {
								AppHelper.installApk(context, path);
							} else {
								startDownload(info);
							}

						} else if (task.state != 0) {
							startDownload(info);
						} else {
							DebugLog.debug("tag",
									"------- info name:" + info.name + " state:"
											+ task.state);
						}

					} else {

						startDownload(info);
					}
				}
			}
		}
	}

	public void loadPage(final int id) {
		Log.e("tag", "ggggggggggggggggg:" + id);
		// One page load at a time; a call made during a load is dropped, not queued.
		if (!pageLoading) {
			new LoadPageTask(this).execute(new Integer[]{id});
		}
	}

	protected void showMobileWarning(DownloadTask task) {
		new AlertDialog.Builder(context).setTitle("温馨提示")
				.setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。")

				.setPositiveButton("确定", new DismissClickListener(this))
				.create().show();
	}

	public void startDownload(AppInfo data) {

		DownloadTask task = toDownloadInfo(data);

		// With the Wi-Fi-only setting on and Wi-Fi off, only the warning is shown and nothing is
		// queued.
		if (AppHelper.isWifiOnly(context)) {
			if (AppHelper.isWifiEnabled(context)) {
				Intent intent = new Intent(
						"com.download.services.IDownloadService");
				intent.putExtra("type", 6);
				intent.putExtra("url", task.url);
				context.startService(intent);
				// State 0 marks the task as queued, which installSelected uses to avoid starting
				// it twice.
				task.state = 0;
				app.addDownloadTask(task);
			} else {
				showMobileWarning(task);
			}

		} else {
			Intent intent = new Intent("com.download.services.IDownloadService");
			intent.putExtra("type", 6);
			intent.putExtra("url", task.url);
			context.startService(intent);
			task.state = 0;
			app.addDownloadTask(task);

		}

	}

	public void showRecommends(ArrayList results) {

		if (results != null) {
			for (int i = 0; i < results.size(); i++) {
				AppInfo data = (AppInfo) results.get(i);
				if (data != null) {
					// Every shown item starts checked.
					data.checked = true;
				}

			}
		}

		// The adapter receives the list even when it is null or empty.
		adapter.setItems(results);
		if (results != null && results.size() > 0) {

			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			// An empty result starts page 1 unless a load is already flagged, so an empty dialog
			// fetches on its own.
			if (!firstLoading) {
				new LoadPageTask(this).execute(new Integer[]{1});
			}
		}

		DebugLog.error("tag", "tree this is total page:" + totalPages + " cur:"
				+ curPage);

		// Short lists pull in the next page; for example, 10 items with curPage 1 of 3 calls
		// loadPage(2).
		if (results != null && results.size() < 15 && curPage < totalPages) {
			loadPage(curPage + 1);
		}
	}

	public DownloadTask toDownloadInfo(AppInfo data) {

		DownloadTask task = new DownloadTask();
		task.type = data.type;
		task.rating = data.rating;
		task.description = data.description;
		task.iconUrl = data.iconUrl;
		task.name = data.name;
		task.url = data.url;
		task.id = data.id;
		task.iconUrl = data.iconUrl;
		// The app's size string is carried as sizeText.
		task.sizeText = data.size;
		task.versionCode = data.versionCode;
		task.packageName = data.packageName;
		task.downloadCount = data.downloadCount;
		task.updateTime = data.updateTime;
		task.versionName = data.versionName;

		return task;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recommand_dialog_jumb:
			dismiss();
			break;
		case R.id.btn_recommand_dialog_install:
			// 安装被选择的条目
			installSelected();
			// Closes right after queuing the installs.
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		ArrayList items = MyApplication.getInstance().getUpdateResults();

		if (items != null) {
			// Assumes row positions match the order of the shared list.
			AppInfo data = (AppInfo) items.get(position);
			if (data.checked) {
				data.checked = false;
			} else {
				data.checked = true;
			}

			adapter.refreshCheck(position);
		}

	}

}
