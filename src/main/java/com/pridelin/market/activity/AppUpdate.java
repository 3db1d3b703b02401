/*
 * Shows the list of installed apps for which a newer version is offered. onAttach wires the
 * application singleton, the download database and the broadcast receiver. onCreateView builds the
 * list, adapter and retry button. On each resume it either shows the network-failure layout or
 * starts UpdateListLoader. filterUpdates trims a server list down to real updates and registers a
 * DownloadTask for each one it keeps, carrying over any existing download state. The receiver then
 * refreshes single rows by url as downloads change.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.image.ImageLoader;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppUpdate extends Fragment  {

	public boolean firstLoad = true;

	UpdateListAdapter adapter; 

	ArrayList downloadList;

	DownloadDatabase downloadStore; 

	/** 数据*/
	Map appMap;

	LinearLayout loadingLayout;

	/**更新列表数据loader*/
	UpdateListLoader loadTask;

	static DisplayMetrics displayMetrics;

	Activity activity;

	ListView listView;

	LinearLayout failLayout;

	Button retryButton;

	TextView emptyView;

	ArrayList filteredList = null;

	MyApplication app;

	AppUpdate$MyReceiver receiver;

	final Handler handler = new Handler();

	/**管理Acitivity*/
	AppManageActivity manageActivity;

	/**
	 * Relies on manageActivity, which setManageActivity assigns only when the host activity is an
	 * AppManageActivity.
	 */
	protected void refreshManageActivity(){
		manageActivity.updateDownloadCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_update_list, container, false);
		loadingLayout = (LinearLayout) view.findViewById(R.id.suggest_loading);
		emptyView = (TextView) view.findViewById(R.id.suggest_null);
		listView = (ListView) view.findViewById(R.id.update_list);
		adapter = new UpdateListAdapter(this);
		listView.setAdapter(adapter);
		failLayout = (LinearLayout) view.findViewById(R.id.network_fail_layout);
		retryButton = (Button) view.findViewById(R.id.network_btn);
		retryButton.setOnClickListener(new UpdateRetryClickListener(this));
		return view;
	}

	/**
	 * Prunes the list in place through its iterator and returns the same list; a null list is
	 * returned as null. An entry survives only if its package is installed with a lower
	 * versionCode and its existing task is not marked ignoreStatus 1. For example, installed 5
	 * against offered 5 is removed, installed 5 against offered 6 is kept, and an app that is not
	 * installed is removed.
	 */
	public ArrayList filterUpdates(ArrayList list) {

		if(list != null)
		{	
			for (Iterator it = list.iterator(); it.hasNext();) {
				AppInfo temp = (AppInfo) it.next();
				DownloadTask task = app.getAppInfoMap().get(temp.url);
				AppRecord record = (AppRecord)app.installedMap.get(temp.packageName);


				if(record != null)
				{	
					if(record.versionCode >= temp.versionCode)
					{	
						it.remove();
						continue;
					}
					else
					{	


						if(task != null)
						{	
							if(task.ignoreStatus==1){
								it.remove();
								continue;						
							}

						}	
					}
				}
				else
				{
					it.remove();
					continue;	
				}




				Map childTaskIdsAndProgress = new HashMap();
				childTaskIdsAndProgress.put(0, 0l);
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.name = temp.name;
				downloadTask.url = temp.url;
				downloadTask.id = temp.id;
				downloadTask.iconUrl = temp.iconUrl;
				downloadTask.sizeText = temp.size;
				downloadTask.type = temp.type;
				downloadTask.packageName = temp.packageName;
				downloadTask.versionName = temp.versionName;
				downloadTask.versionCode = temp.versionCode;
				downloadTask.downloadCount = temp.downloadCount;
				// A new entry, or a task already in state 7, gets state 7. Any other state is
				// copied together with downloadedSize, so progress made so far shows on the fresh
				// task.
				if (task == null|| task.state == 7) {
					downloadTask.state = 7;
				} else {
					downloadTask.state = task.state;
					downloadTask.downloadedSize = task.downloadedSize;
				}

				// updateFlag is copied only when it is nonzero, onto both the new task and the
				// AppInfo row.
				if (task != null&&task.updateFlag!=0)
				{	downloadTask.updateFlag = task.updateFlag;
				temp.updateFlag=task.updateFlag;}
				app.addDownloadTask(downloadTask);
			}
			return list;	
		}		
		return list;
	}

 
	public void reset(){

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setManageActivity(getActivity());
		this.activity = activity;
		app = MyApplication.getInstance();
		displayMetrics = new DisplayMetrics();
		// Replaces the freshly constructed DisplayMetrics with the application's own metrics. The
		// field is static, so every instance shares it.
		displayMetrics = this.activity.getApplicationContext().getResources().getDisplayMetrics();
		downloadList = new ArrayList();
		downloadStore = new DownloadDatabase(this.activity);

		filteredList = new ArrayList();
		// Aliases the application's installed map; onResume takes the reference again before each
		// load.
		appMap = app.installedMap;

		// The receiver is registered against this activity here and unregistered in onDestroy(), so the
		// two calls must stay paired on the same activity.
		receiver = new AppUpdate$MyReceiver(this); 
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.download.activities.Download");
		downloadManager = ImageLoader.getInstance(this.activity);
		this.activity.registerReceiver(receiver, filter);
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// onCreate runs after onAttach, so firstLoad is already false by the time the view is
		// built.
		firstLoad = false;

	}

	public void setManageActivity(FragmentActivity activity){
		if( activity instanceof AppManageActivity ){
			this.manageActivity = (AppManageActivity) activity;
		}
	}


	/**
	 * Stores downloadedSize under thread key 0, together with the task's current state.
	 */
	public void saveProgress(DownloadTask task){
		Map map = new HashMap();
		map.put(0, task.downloadedSize);
		downloadStore.updateThreadDownload(
				task, map, task.state);

	}

	/**
	 * For each app on the application's update list that has no task keyed by its url, adds a task
	 * in state 7. Apps that already have a task are left as they are.
	 */
	public void addMissingApps(){
		ArrayList updateList = app.getUpdateList();
		for(int i = 0; i < updateList.size(); i++){
			DownloadTask task = app.getAppInfoMap().get(((AppInfo) updateList.get(i)).url);
			if(task == null){
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.name = ((AppInfo) updateList.get(i)).name;
				downloadTask.url = ((AppInfo) updateList.get(i)).url;
				downloadTask.id = ((AppInfo) updateList.get(i)).id;
				downloadTask.iconUrl = ((AppInfo) updateList.get(i)).iconUrl;
				downloadTask.sizeText = ((AppInfo) updateList.get(i)).size;
				downloadTask.type = ((AppInfo) updateList.get(i)).type;
				downloadTask.packageName = ((AppInfo) updateList.get(i)).packageName;
				downloadTask.versionName = ((AppInfo) updateList.get(i)).versionName;
				downloadTask.versionCode = ((AppInfo) updateList.get(i)).versionCode;
				downloadTask.downloadCount = ((AppInfo) updateList.get(i)).downloadCount;
				downloadTask.state = 7;
				app.addDownloadTask(downloadTask);
			}
		}
	}

	ImageLoader downloadManager;

	@Override
	public void onResume() {
		super.onResume();

		refreshManageActivity();
		// A network type of 0 hides the spinner, shows the retry layout and starts no load.
		if (NetworkUtils.getNetworkType(activity) == 0) {
			loadingLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		} else {
			appMap = app.installedMap;
			loadTask = new UpdateListLoader(this);
			// From API 11 the loader runs on the thread pool executor, so it is not queued behind
			// other AsyncTasks on the serial default executor.
			if (Build.VERSION.SDK_INT >= 11) {
				loadTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				loadTask.execute();
			}
		}
		DebugLog.error("tag", "robin this appUpdate onResume()");
	}
	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onDestroy() {
		// Unregisters from the same activity that onAttach registered with, before the superclass
		// teardown.
		activity.unregisterReceiver(receiver);
		super.onDestroy();

	}
}
