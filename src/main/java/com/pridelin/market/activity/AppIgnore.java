/*
 * Lists the apps the user has marked as ignored for update. A fresh IgnoreLoadTask loads them on
 * every resume and is cancelled on pause if still running. The "all ignore" button restores every
 * listed app. It clears ignoreStatus on the app's download record, or creates a record when none
 * exists. It puts the app back into the application's update list at its saved ignoreIndex and
 * removes the ignore mark from DownloadDatabase, then empties the shown list. A receiver
 * registered in onCreate and released in onDestroy redraws items on download broadcasts.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.AsyncImageLoader;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;

import java.util.ArrayList;

public class AppIgnore extends BaseActivity implements View.OnClickListener {

	AppIgnoreAdapter adapter;
	ListView listView;
	LinearLayout backLayout;
	Activity activity;
	LinearLayout loadingLayout;
	TextView allIgnoreButton;

	/**
	 * Static, so every instance shares it; each onCreate overwrites it with the current resource
	 * metrics.
	 */
	static DisplayMetrics displayMetrics;

	MyReceiver receiver;

	AsyncImageLoader helper;
	MyApplication app;

	private IgnoreLoadTask loadTask;
	DownloadDatabase dataStore;

	/**
	 * Replaced with an empty list in onCreate; onClick does nothing while it is still null.
	 */
	ArrayList ignoredList = null;

	/**
	 * Opens this screen with an explicit intent carrying no extras.
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AppIgnore.class);
		context.startActivity(intent);
	}

	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.suggest_loading);
		allIgnoreButton = (TextView) findViewById(R.id.all_ignore);
		listView = (ListView) findViewById(R.id.update_list);
		adapter = new AppIgnoreAdapter(this);
		listView.setAdapter(adapter);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new FinishClickListener(this));
		allIgnoreButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.all_ignore:
				if (ignoredList != null) {
					// An alias of ignoredList, not a copy, so the clear after the loop empties the
					// same list.
					ArrayList tmpList = ignoredList;
					for (int i = 0; i < tmpList.size(); i++) {
						// Download records are looked up by the app's url.
						DownloadTask task = app.getAppInfoMap().get(((AppInfo) tmpList.get(i)).url);
						if (task != null) {
							task.ignoreStatus = 0;
							// A record in state 0 with a matching DownloadTask2 listener has that
							// transfer paused. The record moves to state 2 before it is stored
							// again.
							if (task.state == 0) {
								DownloadTask2 httpTask = (DownloadTask2) app.getListeners().get(task.url);
								if (null != httpTask) {
									DebugLog.debug("35hwm", "AppIgnore force stop ");
									httpTask.pause();
								}
								task.state = 2;
							}
							app.addDownloadTask(task);
							DebugLog.debug("tag", "tree index index:" + ((AppInfo) tmpList.get(i)).ignoreIndex + "||" + tmpList.size());
							// ignoreIndex puts the app back at the position it held in the update
							// list before it was ignored.
							app.addToUpdateList(((AppInfo) tmpList.get(i)).ignoreIndex, (AppInfo) tmpList.get(i));
							dataStore.unignoreApp((AppInfo) tmpList.get(i));
						} else {
							// no download record yet: create one from the app's data
							DownloadTask tmptask = new DownloadTask();
							tmptask.id = ((AppInfo) tmpList.get(i)).id;
							tmptask.url = ((AppInfo) tmpList.get(i)).url;
							tmptask.imageUrl = ((AppInfo) tmpList.get(i)).imageUrl;
							tmptask.name = ((AppInfo) tmpList.get(i)).name;
							tmptask.packageName = ((AppInfo) tmpList.get(i)).packageName;
							tmptask.sizeText = ((AppInfo) tmpList.get(i)).size;
							tmptask.rating = ((AppInfo) tmpList.get(i)).rating;
							tmptask.rating = ((AppInfo) tmpList.get(i)).rating;
							tmptask.versionName = ((AppInfo) tmpList.get(i)).versionName;
							tmptask.softTypeId = ((AppInfo) tmpList.get(i)).softTypeId;
							tmptask.typeName = ((AppInfo) tmpList.get(i)).typeName;
							tmptask.referrerRankId = ((AppInfo) tmpList.get(i)).referrerRankId;
							tmptask.updateId = ((AppInfo) tmpList.get(i)).updateId;
							tmptask.ignoreStatus = 0;
							// A newly built record starts in state -1, unlike existing records,
							// which keep or change their state above.
							tmptask.state = -1;
							app.addDownloadTask(tmptask);
							app.addToUpdateList(((AppInfo) tmpList.get(i)).ignoreIndex, (AppInfo) tmpList.get(i));
							dataStore.unignoreApp((AppInfo) tmpList.get(i));
						}

					}
					// Clearing only after the loop keeps every index valid while the loop reads
					// the list; the adapter then gets the empty list.
					ignoredList.clear();
					adapter.setItems(ignoredList);
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_ignore_list);
		activity = this;
		helper = new AsyncImageLoader(activity);

		app = MyApplication.getInstance();
		ignoredList = new ArrayList();
		displayMetrics = new DisplayMetrics();
		// Taken from the application resources, so it reflects the whole display rather than this
		// window.
		displayMetrics = activity.getApplicationContext().getResources().getDisplayMetrics();

		dataStore = new DownloadDatabase(activity);

		// initViews runs before the receiver is registered, so the adapter already exists when any
		// broadcast arrives.
		initViews();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.download.activities.Download");
		activity.registerReceiver(receiver, filter);

	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Pressing back reports an update count of 1 before finishing; the event still goes on
			// to super.onKeyDown.
			AppHelper.setUpdateCount(this, 1);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a RUNNING task is cancelled; cancel(true) also interrupts its background thread.
		if ((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
			loadTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new task is built on every resume because an AsyncTask instance can only be executed
		// once.
		loadTask = new IgnoreLoadTask(AppIgnore.this);
		if (Build.VERSION.SDK_INT >= 11) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadTask.execute();
		}
	}

	public class MyReceiver extends BroadcastReceiver {

		private void handleDownload(Intent intent) {
			if (intent != null && intent.getAction().equals("com.download.activities.Download")) {
				int downloadType = intent.getIntExtra("type", -1);
				switch (downloadType) {
					// Types 0, 1 and 9 redraw the item matching the "url" extra. Empty or missing
					// urls are ignored, as are all other types.
					case 0:
					{
						String downloadKey = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(downloadKey)) {
							adapter.refreshItemByPackage(downloadKey);
						}
						break;
					}
					case 1:
					{
						String downloadKey = intent.getStringExtra("url");
						DownloadTask task = app.getAppInfoMap().get(downloadKey);
						if (!TextUtils.isEmpty(downloadKey)) {
							adapter.refreshItemByPackage(downloadKey);
						}
						break;
					}
					case 6:
					{
						String downloadKey = intent.getStringExtra("url");
						boolean isResume = intent.getBooleanExtra("is_paused", false);
						if (!TextUtils.isEmpty(downloadKey)) {
						}
						break;
					}
					case 9: {
						String downloadKey = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(downloadKey)) {
							adapter.refreshItemByPackage(downloadKey);
						}
						break;
					}
					default:
						break;
				}
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			handleDownload(intent);
		}

	}
}
