/*
 * Shows one subject's app list, identified by the data, index and title extras that start packs
 * into the intent. onCreate reads the extras, builds the views and attaches the adapter. Each
 * onResume starts a SubjectItemsTask and then looks up an AppListResult under the index in the
 * application's secondary lookup map. When a result is cached, it replaces the adapter's items,
 * hides the loading and empty views and restores the scroll position saved in onPause.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.image.ImageLoader;
import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AsyncImageLoader;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.model.SubjectInfo;

import java.util.HashMap;
import java.util.Map;

public class AppSubjectChildItem extends BaseActivity {

	LinearLayout backLayout;

	TextView titleTextView;

	TextView emptyTextView;

	ListView listView;

	LinearLayout loadingLayout;

	SubjectChildAdapter adapter;

	ImageLoader imageLoader;

	AsyncImageLoader requestHelper;

	boolean loading = false;

	boolean loaded = false;

	Map dataMap;

	SubjectInfo item;

	String index;
	String title;
	Context context;

	int pageIndex = 0;

	MyApplication app;

	int scrollPosition = 0;

	private void initViews() {
		dataMap = new HashMap();
		backLayout = (LinearLayout) findViewById(R.id.btn_back);
		titleTextView = (TextView) findViewById(R.id.title_name);
		emptyTextView = (TextView) findViewById(R.id.suggest_null);
		listView = (ListView) findViewById(R.id.suggest_list_hot);
		loadingLayout = (LinearLayout) findViewById(R.id.suggest_loading);
		adapter = new SubjectChildAdapter(this);
		backLayout.setOnClickListener(new FinishClickListener2(this));
		// Reads context, so onCreate must assign it before calling initViews.
		imageLoader = ImageLoader.getInstance(context);
	}

	public static void start(Context context,
			SubjectInfo appSubItem, String index, String title) {
		Intent i = new Intent();
		i.putExtra("data", appSubItem);
		i.putExtra("index", index);
		i.putExtra("title", title);
		i.setClass(context, AppSubjectChildItem.class);
		context.startActivity(i);
	}

	private void loadData(boolean fromAsync, Boolean createIfMissing) {
		SubjectItemsTask pageLoader = new SubjectItemsTask(this);
		// From API 11 the task runs on the shared thread pool, so it does not queue behind other
		// AsyncTasks on the default serial executor; older levels use plain execute.
		if (Build.VERSION.SDK_INT >= 11) {
			pageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Integer[0]);
		} else {
			pageLoader.execute(new Integer[0]);
		}
	}

	private void bindData() {
		titleTextView.setText(this.title);
		listView.setAdapter(adapter);
	}

	/**
	 * Throws NullPointerException when the data extra was absent, since onCreate then leaves item
	 * null.
	 */
	final String getItemKey() {
		return this.item.parentId;
	}

	final String getIndex() {
		return this.index;
	}

	/**
	 * Maps subject type codes to labels: 5 is brand apps, 6 is brand games and 8 is a topic. Any
	 * other code yields an empty string, and a null subType throws.
	 */
	public String getSubjectTypeName(String subType) {
		String value = "";
		if (subType.equals("5"))
			value = "品牌应用";
		else if (subType.equals("6"))
			value = "品牌游戏";
		else if (subType.equals("8"))
			value = "专题";
		return value;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_subject_child);

		context = this;
		this.app = MyApplication.getInstance();
		this.requestHelper = new AsyncImageLoader(this);
		this.item = new SubjectInfo();
		if (getIntent() != null) {
			// getSerializableExtra replaces the default SubjectInfo, so item becomes null when the
			// data extra is missing.
			this.item = (SubjectInfo) getIntent().getSerializableExtra("data");
			this.index = getIntent().getStringExtra("index");
			this.title = getIntent().getStringExtra("title");
		}
		initViews();
		bindData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The first visible row is stored so onResume can scroll back to it after the list is
		// refilled.
		scrollPosition = this.listView.getFirstVisiblePosition();
		System.out.println("onPause记住当前位置：" + scrollPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.loadData(true, true);

		AppListResult result = (AppListResult) app.getSecondaryLookupMap().get(
				getIndex());
		DebugLog.error("35hwm", "TypeInfo subject=" + result);
		// When nothing is cached another task is started; a hit fills the list immediately from
		// memory.
		if (result == null) {
			this.loadData(true, true);
		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			this.adapter.setItems(result.apps);
			this.adapter.notifyDataSetChanged();
			// 滚动到原来的位置
			listView.setSelection(scrollPosition);
			System.out.println("滚动到原来的位置：" + scrollPosition);
		}
	}

}
