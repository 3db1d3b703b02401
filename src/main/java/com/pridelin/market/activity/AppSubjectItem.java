/*
 * Shows a paged app list for one subject and keeps its rows in step with download broadcasts.
 * onCreate reads the data, index and title extras, builds the list with a loading footer, scroll
 * listener and AppListAdapter, and registers an AppSubjectItem$MyReceiver that onDestroy
 * unregisters. onResume shows the network-failure panel when NetworkUtils reports type 0.
 * Otherwise it fills the list from the AppListResult cached under the index in the application's
 * secondary lookup map, or starts a SubjectPageLoader. buildPageUrl turns the subject's URL into a
 * per-page template.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.model.HotAppStore;
import com.pridelin.market.model.SubjectInfo;
import com.pridelin.market.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class AppSubjectItem extends BaseActivity {

	LinearLayout backLayout;

	LinearLayout grayLoadingLayout;

	TextView titleTextView;

	TextView emptyTextView;

	ListView listView;

	LinearLayout loadingLayout;

	HotAppStore dataHolder;

	AppListAdapter adapter;

	boolean loading = false;

	boolean loaded = false;

	Map cache;

	SubjectInfo item;

	String index;
	String title;
	/**
	 * Set first in onCreate: initViews uses it to inflate the footer, and onDestroy uses it to
	 * unregister the receiver.
	 */
	Context context;

	int pageIndex = 0;

	int pageCount = 0;

	MyApplication app;

	LinearLayout networkFailLayout;

	int retryCount = 0;

	private void initViews() {
		cache = new HashMap();
		backLayout = (LinearLayout) findViewById(R.id.btn_back);
		titleTextView = (TextView) findViewById(R.id.title_name);
		emptyTextView = (TextView) findViewById(R.id.suggest_null);
		listView = (ListView) findViewById(R.id.suggest_list_hot);
		loadingLayout = (LinearLayout) findViewById(R.id.suggest_loading);

		// The footer is added here, before bindViews calls setAdapter, because ListView on older
		// API levels rejects addFooterView once an adapter is set.
		listView.addFooterView(LayoutInflater.from(this.context).inflate(
				R.layout.grayloading, null));
		grayLoadingLayout = (LinearLayout) findViewById(R.id.grayloading);
		adapter = new AppListAdapter(this, null, listView);
		backLayout.setOnClickListener(new FinishItemClickListener(this));
		networkFailLayout = (LinearLayout) findViewById(R.id.network_fail_layout);
		networkFailLayout
				.setOnClickListener(new SubjectRetryClickListener(this));
	}

	public static void start(Context context, SubjectInfo appSubItem,
			String index, String title) {
		Intent i = new Intent();
		i.putExtra("data", appSubItem);
		i.putExtra("index", index);
		i.putExtra("title", title);
		i.setClass(context, AppSubjectItem.class);
		context.startActivity(i);
	}

	final void loadData(boolean fromAsync, Boolean createIfMissing) {
		SubjectPageLoader pageLoader = new SubjectPageLoader(this, fromAsync,
				createIfMissing, getIndex());
		// From API 11 the loader runs on the shared thread pool rather than the default serial
		// executor; older levels use execute.
		if (Build.VERSION.SDK_INT >= 11) {
			pageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Integer[] { Integer.valueOf(1) });
		} else {
			pageLoader.execute(new Integer[] { Integer.valueOf(1) });
		}
	}

	final String getRequestUrl(String index) {
		DebugLog.error("35hwm", "index=" + index);
		String urlString = buildPageUrl(this.item.url);
		DebugLog.error("35hwm", "urlString=" + urlString);
		return urlString;
	}

	private void bindViews() {
		this.titleTextView.setText(this.title);
		listView.setOnScrollListener(new SubjectScrollListener(this));
		listView.setAdapter(adapter);
	}

	final String getIndex() {
		return this.index;
	}

	final void hideGrayLoading() {
		// Any exception while hiding the footer is caught and logged, so callers need not check
		// whether the view was found.
		try {
			grayLoadingLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			DebugLog.error("star", "remove view exception");
		}
	}
	
	public String buildPageUrl(String url)
	  {
	    // Keeps everything up to and including the last slash and replaces the final segment with
	    // a %d.json placeholder for String.format. Example: a/b/list.json gives a/b/%d.json. A URL
	    // with no slash gives lastIndexOf -1, so the prefix is empty and the result is %d.json. A
	    // null url is returned as null.
	    if (url != null) {
	      String url1 = url.substring(0, url.lastIndexOf("/") + 1);
	      DebugLog.error("35hwm", "url1=" + url1);
	      DebugLog.error("35hwm", "url2=" + url.substring(url.lastIndexOf("/") + 1));
	      url = url1 + "%d" + ".json";
	      DebugLog.error("35hwm", "url=" + url);
	    }
	    return url;
	  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_subject_child);
		this.context = this;
		app = MyApplication.getInstance();
		DebugLog.error("tag", "appSubItemOnCreate");

		item = new SubjectInfo();
		if (getIntent() != null) {
			item = (SubjectInfo) getIntent().getSerializableExtra("data");
			index = getIntent().getStringExtra("index");
			title = getIntent().getStringExtra("title");
		}
		initViews();
		bindViews();
		this.receiver = new AppSubjectItem$MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.download.activities.Download");
		// Registered on the activity's own context, so the matching unregisterReceiver in
		// onDestroy is needed to avoid leaking the receiver.
		this.context.registerReceiver(this.receiver, filter);

		dataHolder = new HotAppStore();
	}

	AppSubjectItem$MyReceiver receiver;
	int scrollPosition = 0;// 记住列表滚动位置

	@Override
	public void onPause() {
		super.onPause();
		// Saved here and reapplied in onResume only when the list is refilled from the cached
		// result.
		scrollPosition = this.listView.getFirstVisiblePosition();
		System.out.println("onPause记住当前位置：" + scrollPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Type 0 from NetworkUtils leads to the failure panel replacing the loading view, and
		// nothing is requested.
		if (NetworkUtils.getNetworkType(context) == 0) {
			loadingLayout.setVisibility(View.GONE);
			networkFailLayout.setVisibility(View.VISIBLE);
		} else {
			AppListResult result = (AppListResult) app
					.getSecondaryLookupMap().get(getIndex());
			if (result == null) 
			{
				this.loadData(true, Boolean.valueOf(true));
			} 
			else 
			{
				loadingLayout.setVisibility(View.GONE);
				hideGrayLoading();
				listView.setVisibility(View.VISIBLE);
				this.adapter.setItems(result.apps);
				this.adapter.notifyDataSetChanged();
				//滚动到原来的位置
				listView.setSelection(scrollPosition);
			}
			adapter.release();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops broadcasts from reaching the adapter while
		// the activity is torn down.
		this.context.unregisterReceiver(this.receiver);
		super.onDestroy();
	}
}
