/*
 * A support Fragment that lists hot apps for one game or theme subcategory, chosen by the static
 * category and subIndex fields shared by every instance. onCreate registers a download broadcast
 * receiver that refreshes single adapter rows. onCreateView binds the list, footer, loading and
 * retry views. onResume then shows the network failure layout, or looks up the cache under
 * getCategoryName's key and starts an async load on a miss. setCategory and setSubIndex should
 * therefore be called before the fragment resumes, because they pick both the cache key and the
 * URL.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.content.BroadcastReceiver;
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
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class SpecialClassifyHotGameAndWallPaper extends Fragment{
	
	int selectedIndex;
	boolean loaded = false;
	boolean pendingLoad = false;
	
	int pageIndex ;
	
	/**
	 * Keyed by the getCategoryName string. initViews replaces it with an empty map each time the
	 * view is rebuilt, so the next onResume misses and loads again.
	 */
	Map<String, AppListResult> cache;
	Map pageFlags;
	LinearLayout loadingLayout;
	LinearLayout grayLoadingLayout;
	ListView listView;
	
	MyApplication app;
	AppListAdapter adapter;
	MyReceiver receiver;
	
	Context context;
	
	int retryCount = 0;
	boolean loading = false;
	boolean refreshing = false;
	int position;
	
	/**
	 * Static, so a change here applies to every instance at once. Only 8 and 9 are mapped by
	 * getCategoryName and getUrl.
	 */
	static int category;
	static int subIndex;
	/**网络失败布局*/
	LinearLayout networkFailLayout;
	/**重试按钮*/
	Button networkButton;
	
	TextView emptyView;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// This sets the pixel format of the whole host activity's window, not just this fragment's
		// views.
		getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
		View view =inflater.inflate(R.layout.app_hot, container, false);
		// initViews must run first: it creates listView and adapter, which initList uses and would
		// otherwise find null.
		initViews(view);
		initList(view);
		return view;
	}
	
	/**
	 * adapter is assigned in initViews, so calling this before onCreateView throws a
	 * NullPointerException.
	 */
	public void releaseAdapter(){
		adapter.release();
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the fragment, so anything posted to it
	 * runs on that thread.
	 */
	final Handler handler = new Handler();
	
	private void initList(View view) {
		listView.setOnScrollListener(new SpecialHotScrollListener(this));
		// The footer was added in initViews before this call; on older Android versions
		// addFooterView must come before setAdapter.
		listView.setAdapter(adapter);
	}
	
	private void initViews(View view) {
		cache = new HashMap();
		pageFlags = new HashMap();
		emptyView = (TextView)view.findViewById(R.id.suggest_null);
		listView = (ListView)view.findViewById(R.id.suggest_list_hot);
		loadingLayout = (LinearLayout)view.findViewById(R.id.suggest_loading);
		// Created with null as its first argument and bound to listView so it can update visible
		// rows.
		adapter = new AppListAdapter(null,getActivity(),listView);
		listView.addFooterView(LayoutInflater.from(context).inflate(R.layout.grayloading, null));
		// The lookup searches the fragment's layout by id. hideGrayLoading catches any exception
		// here, including a NullPointerException if nothing was found.
		grayLoadingLayout = (LinearLayout)view.findViewById(R.id.grayloading);
		
		networkFailLayout = (LinearLayout)view.findViewById(R.id.network_fail_layout);
		networkButton = (Button)view.findViewById(R.id.network_btn);
		networkButton.setOnClickListener(new SpecialHotRetryClickListener(this)); 
	}
	
	final void hideGrayLoading() {
		try {
			grayLoadingLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			DebugLog.error("star", "remove view exception");
		}
	}

	public static void setSubIndex(int subIndex) {
		SpecialClassifyHotGameAndWallPaper.subIndex = subIndex;
	}

	public static void setCategory(int category) {
		SpecialClassifyHotGameAndWallPaper.category = category;
	}

	void loadPage(boolean first, Boolean bool) {
		// The category name is also the key onResume() uses to look up cached results, so both must come
		// from the same category and subIndex.
		SpecialHotPageLoadTask task = new SpecialHotPageLoadTask(this, first, bool,getCategoryName(category, subIndex));
		// From API 11, AsyncTask.execute runs tasks one at a time, so the thread pool lets this
		// load run alongside other tasks. The argument is always 1.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Integer[] { 1 });
		} else {
			task.execute(new Integer[] { 1 });
		}
	}
	
	/**
	 * Maps the pair to a cache key and task label. For example, category 8 with subIndex 3 gives
	 * "CasualGame", and category 9 with subIndex 0 gives "LandSpaceTheme". Category 8 covers
	 * subIndex 0 to 14 and category 9 covers 0 to 13. Any other pair returns an empty string.
	 */
	String getCategoryName(int category,int subIndex){
		String typeString = "";
		if (category == 8) {
			if (subIndex == 0) {
				typeString = "NetGame";
			}else if(subIndex==1){
				typeString = "SportGame";
			}else if(subIndex==2){
				typeString = "ActionGame";
			}else if(subIndex==3){
				typeString = "CasualGame";
			}else if(subIndex==4){
				typeString = "ChessGame";
			}else if(subIndex==5){
				typeString = "ShootGame";
			}else if(subIndex==6){
				typeString = "IntellectualGame";
			}else if(subIndex==7){
				typeString = "GrappleGame";
			}else if(subIndex==8){
				typeString = "AdventureGame";
			}else if(subIndex==9){
				typeString = "RolePlayingGame";
			}else if(subIndex==10){
				typeString = "FlyGame";
			}else if(subIndex==11){
				typeString = "TacticsGame";
			}else if(subIndex==12){
				typeString = "OperateGame";
			}else if(subIndex==13){
				typeString = "ImmediateGame";
			}else if(subIndex==14){
				typeString = "OtherGame";
			}
		}else if (category == 9) {
			if (subIndex == 0) {
				typeString = "LandSpaceTheme";
			}else if(subIndex==1){
				typeString = "MovieTheme";
			}else if(subIndex==2){
				typeString = "NonMainTheme";
			}else if(subIndex==3){
				typeString = "StarTheme";
			}else if(subIndex==4){
				typeString = "GameTheme";
			}else if(subIndex==5){
				typeString = "CarTheme";
			}else if(subIndex==6){
				typeString = "LoveTheme";
			}else if(subIndex==7){
				typeString = "SportTheme";
			}else if(subIndex==8){
				typeString = "HumorTheme";
			}else if(subIndex==9){
				typeString = "AnimalTheme";
			}else if(subIndex==10){
				typeString = "FoodTheme";
			}else if(subIndex==11){
				typeString = "FestivalTheme";
			}else if(subIndex==12){
				typeString = "ClassicTheme";
			}else if(subIndex==13){
				typeString = "OtherTheme";
			}
		}
		return typeString;
	}
	
	/**
	 * Covers the same pairs as getCategoryName and returns a format string with one %d, for the
	 * caller to fill with String.format. Within each category the path number is subIndex + 1, so
	 * category 9 with subIndex 4 gives segment 5.
	 */
	String getUrl(int category,int subIndex) {
		String urlString = "";
		if (category == 8) {
			if (subIndex == 0) {
				urlString = "http://setup.catalog.example/appdownload/hot/game/1/%d.json";
			}else if(subIndex==1){
				urlString = "http://setup.catalog.example/appdownload/hot/game/2/%d.json";
			}else if(subIndex==2){
				urlString = "http://setup.catalog.example/appdownload/hot/game/3/%d.json";
			}else if(subIndex==3){
				urlString = "http://setup.catalog.example/appdownload/hot/game/4/%d.json";
			}else if(subIndex==4){
				urlString = "http://setup.catalog.example/appdownload/hot/game/5/%d.json";
			}else if(subIndex==5){
				urlString = "http://setup.catalog.example/appdownload/hot/game/6/%d.json";
			}else if(subIndex==6){
				urlString = "http://setup.catalog.example/appdownload/hot/game/7/%d.json";
			}else if(subIndex==7){
				urlString = "http://setup.catalog.example/appdownload/hot/game/8/%d.json";
			}else if(subIndex==8){
				urlString = "http://setup.catalog.example/appdownload/hot/game/9/%d.json";
			}else if(subIndex==9){
				urlString = "http://setup.catalog.example/appdownload/hot/game/10/%d.json";
			}else if(subIndex==10){
				urlString = "http://setup.catalog.example/appdownload/hot/game/11/%d.json";
			}else if(subIndex==11){
				urlString = "http://setup.catalog.example/appdownload/hot/game/12/%d.json";
			}else if(subIndex==12){
				urlString = "http://setup.catalog.example/appdownload/hot/game/13/%d.json";
			}else if(subIndex==13){
				urlString = "http://setup.catalog.example/appdownload/hot/game/14/%d.json";
			}else if(subIndex==14){
				urlString = "http://setup.catalog.example/appdownload/hot/game/15/%d.json";
			}
		}else if (category == 9) {
			if (subIndex == 0) {
				urlString = "http://setup.catalog.example/appdownload/hot/theme/1/%d.json";
			}else if(subIndex==1){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/2/%d.json";
			}else if(subIndex==2){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/3/%d.json";
			}else if(subIndex==3){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/4/%d.json";
			}else if(subIndex==4){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/5/%d.json";
			}else if(subIndex==5){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/6/%d.json";
			}else if(subIndex==6){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/7/%d.json";
			}else if(subIndex==7){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/8/%d.json";
			}else if(subIndex==8){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/9/%d.json";
			}else if(subIndex==9){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/10/%d.json";
			}else if(subIndex==10){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/11/%d.json";
			}else if(subIndex==11){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/12/%d.json";
			}else if(subIndex==12){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/13/%d.json";
			}else if(subIndex==13){
				urlString = "http://setup.catalog.example/appdownload/hot/theme/14/%d.json";
			}
		}
		return urlString;
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// onCreate runs before onCreateView, so this context is already set when initViews
		// inflates the footer with it.
		context = getActivity();
		// The receiver reads this instance's app info map when handling type 1 events.
		app = MyApplication.getInstance();
		// Registered here on the activity context and unregistered in onDestroy(); unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		receiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.download.activities.Download");
		context.registerReceiver(receiver, filter);
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A network type of 0 counts as offline. The loading spinner is hidden and the retry
		// layout is shown, with no cache lookup.
		if (NetworkUtils.getNetworkType(context)==0){
			loadingLayout.setVisibility(View.GONE);
			networkFailLayout.setVisibility(View.VISIBLE);
		} else {
			// The key comes from the current static fields. If setCategory or setSubIndex changed
			// them since the last resume, the new key misses and a fresh first-page load starts.
			AppListResult al = (AppListResult) cache.get(getCategoryName(category, subIndex));
			if (al == null) {
				loadPage(true, true);
			} else {
				// On a cache hit the list is only redrawn and no network request is made.
				adapter.notifyDataSetChanged();
			}
		}
	}
		

	public void refresh() {
		// Releasing comes before the notify, so the redraw reflects the adapter's state after
		// release.
		adapter.release();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Uses the same context field that onCreate registered with; this drops the receiver and
		// its reference to this fragment.
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * A static nested class, so it holds the fragment only through the explicit field. It
	 * dispatches on the "type" extra: types 0, 1 and 9 refresh the adapter row matching the "url"
	 * extra. A missing type defaults to -1 and matches no case.
	 */
	static class MyReceiver extends BroadcastReceiver {

		private void handleIntent(Intent intent) {
			if (null == intent)
				return;
			String action = intent.getAction();
			// The filter registered in onCreate admits only this action, so every delivered intent
			// passes this check.
			if (action.equals("com.download.activities.Download")) {
				String url = null;

				switch (intent.getIntExtra("type", -1)) {
				case 0:

					url = intent.getStringExtra("url");
					// An empty or missing url skips the refresh, since there is no row to match.
					if (!TextUtils.isEmpty(url)) {
						fragment.adapter.refreshItemByPackage(url);
					}
					break;

				case 1:

					url = intent.getStringExtra("url");
					// Looks up the download task under the same url string used to refresh the
					// row, and logs its name when one exists.
					DownloadTask dt = fragment.app.getAppInfoMap().get(url);
					if (dt != null) {
						DebugLog.error("aaa", "app name="+dt.name);
					}
					if (!TextUtils.isEmpty(url)) {
						fragment.adapter.refreshItemByPackage(url);
					}
					break;
				case 6: // 暂停

					url = intent.getStringExtra("url");
					boolean paused = intent.getBooleanExtra("is_paused", false);
					if (!TextUtils.isEmpty(url)) {
					}
					break;

				case 9:

					url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url)) {
						fragment.adapter.refreshItemByPackage(url);
					}
					break;
				}
			}
		}

		/**
		 * Final and set once in the constructor; each case reads adapter and app through it.
		 */
		final SpecialClassifyHotGameAndWallPaper fragment;

		public MyReceiver(SpecialClassifyHotGameAndWallPaper fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

	}

}
