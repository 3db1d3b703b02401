/*
 * Shows the list cached under the RECENT key, or starts a background load when there is none,
 * inside a layout with a loading view, an empty text, a loading footer and a network failure view.
 * onCreate registers a download broadcast receiver, and onDestroy unregisters it. onCreateView
 * must run before onResume, because onResume uses the views it finds. When the network type is 0,
 * no list is shown and only the failure layout appears.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.model.HotAppStore;
import com.pridelin.market.util.NetworkUtils;

/**
 * Recent-hot tab, built like AppHot and AppNew: it shows the list cached under "RECENT" when there
 * is one, otherwise loads page 1, loads the next page at the end of the list and retries from the
 * network failure layout.
 */
public class AppRecentHot extends Fragment {

	Context context;
	MyApplication app;
	AppListAdapter adapter;
	ListView listView;
	LinearLayout loadingLayout;
	LinearLayout networkFailLayout;
	TextView emptyText;
	LinearLayout footerLoadingLayout;
	final Handler handler = new Handler();
	HotAppStore loader = new HotAppStore();
	int index, position;
	boolean loaded = false, loading = false;

	/**
	 * For download broadcasts, type 6 refreshes every row, and any other broadcast with a
	 * non-empty url refreshes the row for that url. Both checks skip the work while the adapter is
	 * still null, between onCreate and onCreateView.
	 */
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String url = intent.getStringExtra("url");
			if (adapter != null && intent.getIntExtra("type", -1) == 6) {
				adapter.refreshActivity();
			} else if (adapter != null && !TextUtils.isEmpty(url)) {
				adapter.refreshItemByPackage(url);
			}
		}
	};

	final String getTypeKey() {
		return "RECENT";
	}

	final String getUrl() {
		return "http://setup.appmarket.example/appdownload/recenthot/%d.json";
	}

	final void hideGrayLoading() {
		footerLoadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides the failure layout first, so a retry doesn't leave it over the list. The task runs on
	 * the thread pool with argument 1, so it doesn't wait behind serial AsyncTasks.
	 */
	void loadData(boolean showLoading, boolean replaceAdapter) {
		networkFailLayout.setVisibility(View.GONE);
		new RecentHotLoadTask(this, showLoading, replaceAdapter, getTypeKey())
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = MyApplication.getInstance();
		// Registered on the activity context. onDestroy unregisters on that same context, so the
		// two calls must stay paired.
		context.registerReceiver(receiver, new IntentFilter("com.download.activities.Download"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_hot, container, false);
		emptyText = (TextView) view.findViewById(R.id.suggest_null);
		listView = (ListView) view.findViewById(R.id.suggest_list_hot);
		loadingLayout = (LinearLayout) view.findViewById(R.id.suggest_loading);
		networkFailLayout = (LinearLayout) view.findViewById(R.id.network_fail_layout);
		view.findViewById(R.id.network_btn).setOnClickListener(new ExpandClickListener(this));
		// The adapter starts with no items, and onResume fills it from the cache when there is a
		// cached list.
		adapter = new AppListAdapter(null, getActivity(), listView);
		// The footer is added before setAdapter, as older ListView versions require.
		listView.addFooterView(inflater.inflate(R.layout.grayloading, null));
		footerLoadingLayout = (LinearLayout) view.findViewById(R.id.grayloading);
		listView.setOnScrollListener(new LoadMoreScrollListener(this));
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is checked before the cache, so an offline start shows the failure layout even when
		// a cached list exists.
		if (NetworkUtils.getNetworkType(context) == 0) {
			loadingLayout.setVisibility(View.GONE);
			networkFailLayout.setVisibility(View.VISIBLE);
			return;
		}
		AppListResult result = (AppListResult) app.getLookupMap().get(getTypeKey());
		if (result == null) {
			loadData(true, true);
		} else {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A cache hit reuses the pages loaded earlier without any network request.
			adapter.setItemsAndKey(result.apps, getTypeKey());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}
}
