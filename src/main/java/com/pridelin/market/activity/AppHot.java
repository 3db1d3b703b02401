/*
 * Shows the "HOT" app list in a fragment. On resume it picks one of three outcomes. With no
 * network it shows a failure layout with a retry button. It shows a result already cached in the
 * application's lookup map under the tab name. Otherwise it starts a background load of page 1. A
 * broadcast receiver lives from onCreate to onDestroy and asks the adapter to redraw one item or
 * the whole list on download-status broadcasts. The scroll listener, retry listener and load task
 * each get this fragment and work through its package-visible fields.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.model.HotAppStore;
import com.pridelin.market.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class AppHot extends Fragment {

	ListView hotList;
	AppListAdapter adapter;
	LinearLayout loadingLayout;
	LinearLayout networkFailLayout;
	Button networkRetryButton;
	TextView emptyText;
	int visibleIndex;
	boolean loaded = false;
	boolean pendingLoad = false;
	Context context;
	int retryCount = 0;
	MyApplication app;
	Map hotCache;
	/**
	 * Handler() with no argument binds to the Looper of the thread that constructs the fragment.
	 */
	final Handler uiHandler = new Handler();
	int lastLoadedCount;

	HotAppStore hotDataStore;

	boolean loadingFlag = false;
	MyReceiver receiver;
	LinearLayout footerLoadingLayout;

	/**
	 * footerLoadingLayout is null until initViews runs; any exception while hiding it is logged
	 * and swallowed rather than thrown.
	 */
	final void hideGrayLoading() {
		try {
			footerLoadingLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			DebugLog.debug("star", "remove view exception");
		}
	}

	/**
	 * Serves as the key into the application's lookup map in onResume and is handed to the load
	 * task; onResume also passes the same literal "HOT" to the adapter.
	 */
	final String getTabName() {
		return "HOT";
	}

	private void initViews(View view) {
		hotCache = new HashMap();
		emptyText = (TextView) view.findViewById(R.id.suggest_null);
		hotList = (ListView) view.findViewById(R.id.suggest_list_hot);
		loadingLayout = (LinearLayout) view.findViewById(R.id.suggest_loading);
		// The adapter starts with no items; onResume supplies them through setItemsAndKey when a
		// cached result exists.
		adapter = new AppListAdapter(null, getActivity(), hotList);

		LayoutInflater inflater = LayoutInflater.from(context);
		// The footer is added here, before setupList calls setAdapter; older platforms only accept
		// footers added before the adapter is set.
		hotList.addFooterView(inflater.inflate(R.layout.grayloading, null));
		footerLoadingLayout = (LinearLayout) view.findViewById(R.id.grayloading);

		networkFailLayout = (LinearLayout) view.findViewById(R.id.network_fail_layout);
		networkRetryButton = (Button) view.findViewById(R.id.network_btn);
		networkRetryButton.setOnClickListener(new HotRetryClickListener(this));
	}

	/**
	 * Always asks for page 1. From API 11 it runs on the thread pool executor, so it does not wait
	 * behind tasks on the serial default executor.
	 */
	void loadList(boolean refresh, Boolean isFirst) {
		HotPageLoadTask loadTask = new HotPageLoadTask(this, refresh, isFirst, getTabName());
		if (Build.VERSION.SDK_INT >= 11) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		} else {
			loadTask.execute(1);
		}
	}

	/**
	 * A format pattern: formatting it with 1, the page loadList always asks for, gives
	 * ".../hotapp/1.json".
	 */
	final String getUrlTemplate() {
		return "http://setup.appmarket.example/appdownload/hotapp/%d.json";
	}

	private void setupList(View view) {
		hotList.setOnScrollListener(new HotScrollListener(this));
		hotList.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Switches the hosting activity's window to a 32-bit RGBA pixel format.
		getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
		View mainView = inflater.inflate(R.layout.app_hot, container, false);
		initViews(mainView);
		setupList(mainView);
		return mainView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = MyApplication.getInstance();
		receiver = new MyReceiver();
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("com.download.activities.Download");
		context.registerReceiver(receiver, downloadFilter);
		hotDataStore = new HotAppStore();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Network type 0 is handled as offline: no load starts, and the retry button is the way
		// back.
		if (NetworkUtils.getNetworkType(context) == 0) {
			loadingLayout.setVisibility(View.GONE);
			networkFailLayout.setVisibility(View.VISIBLE);
		} else {
			// This local shadows the hotList field, which is why the ListView is reached through
			// this.hotList below.
			AppListResult hotList = (AppListResult) app.getLookupMap().get(getTabName());
			if (hotList != null) {
				loadingLayout.setVisibility(View.GONE);
				this.hotList.setVisibility(View.VISIBLE);
				adapter.setItemsAndKey(hotList.apps, "HOT");
				adapter.notifyDataSetChanged();
			} else {
				// Reached only when nothing is cached yet, so later resumes reuse the cached
				// result instead of reloading.
				loadList(true, true);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	public class MyReceiver extends BroadcastReceiver {

		private void handleDownload(Intent intent) {
			// The filter only admits this action. A broadcast with a null action would throw
			// NullPointerException here, which onReceive catches.
			if (intent != null && intent.getAction().equals("com.download.activities.Download")) {
				// A missing "type" extra yields -1 and falls to the default branch. Types 0, 1, 3
				// and 9 redraw the item matching the "url" extra. Type 6 redraws the whole list.
				int downloadType = intent.getIntExtra("type", -1);
				switch (downloadType) {
					case 0:
					{
						String downloadKey = intent.getStringExtra("url");
						// The adapter is null until onCreateView runs, but the receiver is already
						// registered in onCreate().
						if (!TextUtils.isEmpty(downloadKey) && (adapter != null)) {
							adapter.refreshItemByPackage(downloadKey);
						}
						break;
					}
					case 1:
					{
						String downloadKey = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(downloadKey) && (adapter != null)) {
							adapter.refreshItemByPackage(downloadKey);
						}
						break;
					}
					case 3:
					{
						String downloadKey = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(downloadKey) && (adapter != null)) {
							adapter.refreshItemByPackage(downloadKey);
						}
						break;
					}
					case 6:
					{
						if (adapter != null) {
							adapter.refreshActivity();
						}
						break;
					}
					case 9: {
						String downloadKey = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(downloadKey) && (adapter != null)) {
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
			try {
				if (intent != null) {
					handleDownload(intent);
				}
			} catch (RuntimeException e) {
				// Any RuntimeException from handling is printed to standard output, so a bad
				// broadcast does not crash the app.
				System.out.println(e.toString());
			}
		}
	}

}
