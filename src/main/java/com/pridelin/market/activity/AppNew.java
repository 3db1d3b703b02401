/*
 * Fragment showing the newest-apps list. onCreate takes the activity context and the application
 * and registers a download receiver; onCreateView inflates the layout, builds the adapter with a
 * gray-loading footer and attaches the scroll and retry listeners. On each resume it shows the
 * network-failure layout when NetworkUtils reports type 0; otherwise it shows the application
 * lookup map entry under the tab name, or starts a background page load when there is none.
 * onDestroy unregisters the receiver.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

public class AppNew extends Fragment {

	/**
	 * Hiding the footer is wrapped so that any exception is only logged.
	 */
	final void hideGrayLoading() {
		try {
			grayLoadingLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			DebugLog.error("star", "remove view exception");
		}
	}

	/**
	 * "NEW" is the key into the shared lookup map and the key that onResume() passes to the adapter.
	 */
	final String getTabName() {
		String tabName = "";
		tabName = "NEW";
		return tabName;
	}

	ListView listView;
	AppListAdapter adapter;
	Map cache;
	LinearLayout loadingLayout;
	LinearLayout grayLoadingLayout;
	TextView suggestNullView;

	private void initViews(View view) {
		cache = new HashMap();
		suggestNullView = (TextView) view.findViewById(R.id.suggest_null);
		listView = (ListView) view.findViewById(R.id.suggest_list_hot);
		loadingLayout = (LinearLayout) view.findViewById(R.id.suggest_loading);
		// The adapter starts with no items; onResume supplies them through setItemsAndKey when the
		// lookup map holds a result.
		adapter = new AppListAdapter(null, getActivity(), listView);

		LayoutInflater inflater = LayoutInflater.from(context);
		View grayLoading = inflater.inflate(R.layout.grayloading, null);
		// The footer is added before bindListView sets the adapter, since older Android releases
		// accept addFooterView only before setAdapter.
		listView.addFooterView(grayLoading);
		grayLoadingLayout = (LinearLayout) view
				.findViewById(R.id.grayloading);
		networkFailLayout = (LinearLayout) view
				.findViewById(R.id.network_fail_layout);
		retryButton = (Button) view.findViewById(R.id.network_btn);

		retryButton.setOnClickListener(new AppNewClickListener(this));
	}

	/**
	 * Always starts at page 1. From Honeycomb on, a plain execute runs tasks one at a time, so the
	 * thread pool executor is passed instead.
	 */
	void loadData(boolean animate, Boolean shouldDisLoadingLayout) {
		int initPage = 1;
		AppNewPageLoader task = new AppNewPageLoader(this,
				animate, shouldDisLoadingLayout, getTabName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, initPage);
		} else {
			task.execute(initPage);
		}
	}

	/**
	 * Returns a fixed format template with one %d slot for a page number, logging it as well.
	 */
	final String getUrl() {
		String url = "";
		url = "http://setup.market.example/appdownload/newestapp/%d.json";
		DebugLog.error("tag", "url_new_app" + url);
		return url;
	}

	private void bindListView(View view) {
		// The scroll listener is set before the adapter is attached.
		listView.setOnScrollListener(new AppNewScrollListener(this));
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
		View view = inflater.inflate(R.layout.app_hot, container, false);
		initViews(view);
		bindListView(view);
		return view;
	}

	Button retryButton;
	LinearLayout networkFailLayout;

	/**
	 * initViews reads context for its LayoutInflater, so this must have run before onCreateView.
	 * The receiver registered here is unregistered in onDestroy().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		application = MyApplication.getInstance();
		receiver = new AppNew$MyReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.download.activities.Download");
		context.registerReceiver(receiver, intentFilter);
		statsTracker = new HotAppStore();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		int networkType = NetworkUtils.getNetworkType(context);
		// A type of 0 swaps the loading spinner for the network-failure layout with its retry
		// button, and nothing is loaded.
		if (networkType == 0) {
			loadingLayout.setVisibility(View.GONE);
			networkFailLayout.setVisibility(View.VISIBLE);
		} else {
			AppListResult result = (AppListResult) application.getLookupMap().get(
					getTabName());
			// A result cached under "NEW" is shown directly, so returning to the tab doesn't fetch
			// again; only a missing entry calls loadData(true, true).
			if (result == null) {
				loadData(true, true);
			} else {
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter.setItemsAndKey(result.apps, "NEW");
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, through the same context captured in onCreate.
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	MyApplication application;
	AppNew$MyReceiver receiver;
	Context context;
	HotAppStore statsTracker;
	int index, pageIndex, counter = 0;
	final Handler handler = new Handler();
	boolean loadingFlag = false, loadedFlag = false;

}
