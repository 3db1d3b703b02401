/*
 * Manages installed apps. It shows internal and SD storage usage bars above a sticky-header list
 * of installed apps, which AppLoadTask fills using a sort index from AppHelper. Each resume
 * refreshes the storage figures and reloads the list, unless a package removal has just edited the
 * list in place. A receiver for package added and removed broadcasts reloads after an install. On
 * a removal it drops the matching record from appList and from the application's app-info map.
 * onAttach stores the context because onCreate needs it for its helpers and the receiver.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.StickyListHeadersListView;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.model.InstalledAppManager;
import com.pridelin.market.download.DownloadDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppManage extends Fragment {
	final String sizeKey = "appsize2";
	final String installTimeKey = "appInstallTime";
	Context context;
	ArrayList appList;
	StickyListHeadersListView listView;
	LinearLayout loadingLayout;
	ProgressBar phoneProgress;
	ProgressBar sdProgress;
	TextView phoneSpaceText;
	TextView sdSpaceText;
	TextView phonePercentText;

	MyApplication app;

	int memoryType;
	TextView sdPercentText;

	DownloadDatabase dataStore;
	InstalledAppsAdapter adapter;
	int selectedIndex = -1;
	public boolean sorted = false;
	public InstalledAppManager installedApps;
	int refreshCount = 0;
	MyReceiver receiver;
	String sortKey;
	String lastPackage;
	int sortMode;
	public boolean dirty = false;
	public boolean packageRemoved = false;

	/**
	 * Collects the map's values in key-set iteration order, which a HashMap leaves unspecified.
	 * Values are fetched by each key's toString(), which finds them for String keys. A null map
	 * gives null, and an empty map gives an empty list.
	 */
	public static ArrayList toAppList(Map hashMap) {
		if (hashMap != null) {
			ArrayList tmpList = new ArrayList();
			Set set = hashMap.keySet();
			Iterator itr = set.iterator();
			while (itr.hasNext()) {
				tmpList.add((AppRecord) hashMap.get(itr.next().toString()));
			}
			return tmpList;
		} else
			return null;
	}

	/**
	 * Linear scan returning the first record whose packageName equals pkg. Returns -1 when appList
	 * is null or nothing matches.
	 */
	public int indexOfPackage(String pkg) {
		if (appList != null) {
			for (int i = 0; i < appList.size(); i++) {
				if (((AppRecord) appList.get(i)).packageName.equals(pkg)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
		View mainView = inflater.inflate(R.layout.app_manage_list, container, false);
		phoneProgress = (ProgressBar) mainView.findViewById(R.id.phone_progress);
		sdProgress = (ProgressBar) mainView.findViewById(R.id.sd_progressBar);
		phoneSpaceText = (TextView) mainView.findViewById(R.id.phone_memory_space);
		sdSpaceText = (TextView) mainView.findViewById(R.id.sd_memory_space);
		phonePercentText = (TextView) mainView.findViewById(R.id.phone_percent);
		sdPercentText = (TextView) mainView.findViewById(R.id.sd_percent);
		listView = (StickyListHeadersListView) mainView.findViewById(R.id.manage_list);
		loadingLayout = (LinearLayout) mainView.findViewById(R.id.suggest_loading);
		adapter = new InstalledAppsAdapter(this);
		listView.setAdapter(adapter);
		return mainView;
	}

	/**
	 * Skips one reload after a package removal has set packageRemoved, so the list stays as it was
	 * edited in place, then clears the flag.
	 */
	public void refreshAppSizes() {
		if (!packageRemoved) {
			// The sort index is read again on each reload, so a changed setting applies to the
			// next load.
			memoryType = AppHelper.getSortIndex(getActivity());
			AppLoadTask cTask = new AppLoadTask(this);
			if (Build.VERSION.SDK_INT >= 11) {
				cTask.executeOnExecutor(
				        AsyncTask.THREAD_POOL_EXECUTOR, memoryType);
			} else {
				cTask.execute(memoryType);
			}
		} else {
			packageRemoved = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate() passes this context to its helpers and to registerReceiver.
		this.context = getActivity();
	}

	public void loadAppSizes(Context context) {
		// Same load as refreshAppSizes, but with the caller's context and without checking or
		// clearing packageRemoved.
		memoryType = AppHelper.getSortIndex(context);
		AppLoadTask cTask = new AppLoadTask(this);
		if (Build.VERSION.SDK_INT >= 11) {
			cTask.executeOnExecutor(
			        AsyncTask.THREAD_POOL_EXECUTOR, memoryType);
		} else {
			cTask.execute(memoryType);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// Relies on onAttach, which the framework calls before onCreate, having already set
		// context.
		installedApps = new InstalledAppManager(context);
		dataStore = new DownloadDatabase(context);
		receiver = new MyReceiver();
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		downloadFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, and a filter without a matching data
		// scheme never matches intents that carry data.
		downloadFilter.addDataScheme("package");
		context.registerReceiver(receiver, downloadFilter);
	}

	public void updateStorageInfo() {
		long phoneFree = AppHelper.getInternalFreeSpace();
		long phoneTotal = AppHelper.getInternalTotalSpace();
		// Used space is total minus free; for example, 16 GB total with 4 GB free gives 12 GB
		// used, shown on a bar with a maximum of 100.
		long phoneUsed = phoneTotal - phoneFree;
		phoneProgress.setMax(100);
		phoneProgress.setProgress(AppHelper.percentOf(phoneUsed, phoneTotal));
		phoneSpaceText.setText("可用" + AppHelper.formatSize(phoneFree));
		phonePercentText.setText("已用" + AppHelper.formatPercent(phoneUsed, phoneTotal));
		long sdFree = AppHelper.getSdFreeSpace();
		long sdTotal = AppHelper.getSdTotalSpace();
		long sdUsed = sdTotal - sdFree;
		sdProgress.setMax(100);
		sdProgress.setProgress(AppHelper.percentOf(sdUsed, sdTotal));
		sdSpaceText.setText("可用" + AppHelper.formatSize(sdFree));
		sdPercentText.setText("已用" + AppHelper.formatPercent(sdUsed, sdTotal));
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.debug("tag", "tree this appManget onResume()");
		updateStorageInfo();
		// Storage figures refresh on every resume, while the list reload may be skipped once after
		// a removal.
		refreshAppSizes();
	}

	@Override
	public void onDestroy() {
		// Releases the receiver registered in onCreate().
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	public class MyReceiver extends BroadcastReceiver {

		private void handlePackageChange(Intent intent) {
			if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// If a removal came first, this call only clears packageRemoved and does not
				// reload. Replacing a package broadcasts removed and then added.
				refreshAppSizes();
			}
			if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				packageRemoved = true;
				dirty = false;
				// For example, "package:com.example.app" splits into ["package",
				// "com.example.app"], and index 1 is the name.
				String pkgChanged = intent.getDataString();
				if (pkgChanged != null) {
					// data string has the form "package:<name>"
					String packageName = pkgChanged.split(":")[1];
					int index = indexOfPackage(packageName);
					if (index != -1) {
						// The record's downloadKey is read before the record leaves appList, while
						// index still points at it.
						app.getAppInfoMap().remove(((AppRecord) appList.get(index)).downloadKey);
						appList.remove(index);
						adapter.setItems(appList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			handlePackageChange(intent);
		}
	}
}
