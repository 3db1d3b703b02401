/*
 * Activity listing download tasks in a sticky-header list and acting on per-row choices. onCreate
 * builds the database helpers, adapter and views and registers AppDownLoadManager$MyReceiver,
 * which refreshes rows and reloads the list on download broadcasts. onResume reloads through
 * RefreshListTask unless a dialog result has just been handled. onActivityResult applies the
 * choices returned by the row dialogs: removing items from the adapter and the application's task
 * map, starting background delete threads and sending intents to the download service.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pridelin.image.ImageLoader;
import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.QuickActionPopup;
import com.pridelin.market.control.StickyListHeadersListView;
import com.pridelin.market.download.DataManager;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;
import com.pridelin.market.model.AppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDownLoadManager extends BaseActivity{
	Activity activity; 
	DownloadListAdapter adapter;
	ImageLoader appStatusManager;
	DataManager downloadStore;
	DownloadDatabase downloadManager;
	LinearLayout backLayout;
	LinearLayout suggestLoadingLayout;
	LinearLayout downloadLayout;
	StickyListHeadersListView downList;
	TextView appCountView;
	TextView suggestNullView;
	RelativeLayout manageTypeLayout;
	TextView managerTypeView;
	int pendingCount;
	int installedCount;
	/**
	 * Compared by the receiver against the count in type-6 broadcasts; onActivityResult lowers it
	 * when a download is cancelled.
	 */
	int downloadCount;
	/**
	 * Set back to true in onPause and to false after a dialog result; Android delivers
	 * onActivityResult before onResume, so the resume that follows a result skips the reload.
	 */
	boolean shouldLoad = true;
	MyApplication app;
	String keyword = "";
	QuickActionPopup popupMenu;
	/**
	 * 0 is the download view; loadData and onResume act only on 0, and onPause resets it to 0.
	 */
	int manageType = 0;
	RefreshListTask loadTask;
	/** 是否需要刷新 */
	public boolean needsRefresh = false;  
	AppDownLoadManager$MyReceiver receiver;
	
	
	 /**
	  * Compares an app's package name and version code with the installed packages: 0 when the
	  * same version is installed, 2 when the offered version is newer (e.g. 5 against installed
	  * 3), 4 when the installed one is newer, 1 when not installed. A package size of exactly "0
	  * B" short-circuits to 3 before any lookup.
	  */
	 static int checkInstallStatus(Context ct, String pkg, int newVerCode,
				String packageSize) {
			int status = 0;
			PackageManager pm = ct.getPackageManager();

			if (!packageSize.equals("0 B")) {
				// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so
				// those count as installed here.
				List<PackageInfo> app = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
				for (PackageInfo i : app) {
					String pkgName = i.packageName;
					int verCode = i.versionCode;
					// Matching is by exact package name.
					if (pkg.equals(pkgName)) {
						if (newVerCode == verCode) {
							status = 0;// 已安装
							DebugLog.info("test","已安装");
							return status;
						} else if (newVerCode > verCode) {
							status = 2;// 可升级
							
							DebugLog.info("test","可升级");
							return status;
						} else if (newVerCode < verCode) {
							status = 4;// 已经是新版本了
							DebugLog.info("test","已装新版");
							return status;
						}
					}
				}
				// Reached only when no installed package has this name.
				status = 1;// 未安装 可安装
				DebugLog.info("test","未安装该应用，可以安装");
				return status;
			} else {
				status = 3;// 已经破损
				DebugLog.info("test","已破损");
				return status;
			}
		}

	public static void start2(Context ct) {
		Intent intent=new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(ct, AppDownLoadManager.class);
		ct.startActivity(intent);
	}

	void showPopupMenu(View view){  
		ActionItem action0 = new ActionItem();  
		action0.setTitle("下载管理");  
		action0.setClickListener(new TabClickListener(this));  
		ActionItem action1 = new ActionItem();  
		action1.setTitle("安装包管理");  
		action1.setClickListener(new ManageTabClickListener(this));  
		popupMenu = new QuickActionPopup(view);  
		popupMenu.setAnimStyle(1); 
		popupMenu.addItem(action0);  
		popupMenu.addItem(action1);  
		popupMenu.showPopup();  
	}  
	
	/**
	 * Maps a task state to a flag: states 0, 2, 3 and 7 give 1, state 1 gives 0, anything else
	 * gives -1.
	 */
	public long stateToFlag(int state) {
		DebugLog.debug("tag","tree this is appDownload state is:"+state);
		if (state == 2||state == 3||state == 0||state == 7)
			return 1L;
		else if (state == 1)
			return 0L;
		else
			return -1L;
	}
	
	/**
	 * Only the download view (manageType 0) loads; each call makes a new RefreshListTask because
	 * an AsyncTask instance can be executed only once.
	 */
	public void loadData() {
		if(manageType == 0){
			 loadTask = new RefreshListTask(this, true, true);
		      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    	  loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			    } else {
			    	loadTask.execute(0);
			    }
		}
	}
	
	public void showToast(Context ct, String message) {
		Toast.makeText(ct, message, Toast.LENGTH_SHORT).show();
	}
	
	public void sendDownloadRequest(DownloadTask info) {
		// The download service is reached by implicit action and told the operation by the type
		// extra, here 28, with the task url identifying the task.
		Intent service = new Intent("com.download.services.IDownloadService");

		service.putExtra("type", 28);
		service.putExtra("url", info.url);
		activity.startService(service);
		
	}
	
	public int getDownloadCount() {
		return downloadCount;
	}
	
	public void pauseDownload(DownloadTask task) {
		// Stores the downloaded size under thread key 0, so the whole download is saved as one
		// thread's progress along with the task's current state.
		Map threads = new HashMap();
		threads.put(0, task.downloadedSize);
		DebugLog.error("tag","tree this is down pause type:"+task.viewState);
		downloadManager.updateThreadDownload(task, threads,task.state);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 102 carries a position and, for tasks not in state 1, an index choosing cancel
		// (0) or details (1). A state-1 task is removed outright: from the adapter, the task map
		// and the listeners, with ApkDeleteThread started and the apk under appDirPath deleted.
		if(102 == requestCode){
			if(-1 == resultCode){
				int index = intent.getExtras().getInt("position");
				DownloadTask removetask = adapter.getTask(index);
				if(removetask != null){//删除已安装可删除
					if(removetask.state == 1){
						adapter.getItems().remove(index);
						app.getAppInfoMap().remove(removetask.url);
						adapter.notifyDataSetChanged();
						ApkDeleteThread apkdel = new ApkDeleteThread(this, removetask);
						apkdel.start();
						if(app.getListeners().size() > 0){
							app.getListeners().remove(removetask.url);//安装已删除的更新监听
						}
						
						app.getAppInfoMap().remove(removetask.url);
						 final String apkPath = AppHelper.appDirPath + removetask.name + ".apk";
						 if(FileUtils.exists(apkPath)){
							 FileUtils.deleteFile(apkPath);
						}
						appCountView.setText(String.valueOf(adapter.getItems().size()));
					}else{
						int index_dex = intent.getIntExtra("index", -1);
						
						if(index_dex == 0){
							// Type 4 sends the task url to the download service; the row, its
							// notification and the map entry are removed here, the count drops by
							// one, and TmpFileCancelThread runs for the task.
							Intent service = new Intent("com.download.services.IDownloadService");
							service.putExtra("type", 4);
							service.putExtra("url", removetask.url);
							activity.startService(service);
							downloadCount--;
							adapter.getItems().remove(index);
							adapter.notifyDataSetChanged();
							if(removetask.id != null){
								// The notification id is the task id parsed as an int.
								AppHelper.cancelNotify(activity, Integer.valueOf(removetask.id).intValue());
							}
							app.getAppInfoMap().remove(removetask.url);
							TmpFileCancelThread fileCancel = new TmpFileCancelThread(this, removetask);
							fileCancel.start();
							appCountView.setText(String.valueOf(adapter.getItems().size()));
						}else if(index_dex == 1){
							// Copies the task into an AppInfo to open its details: a "theme" type
							// goes to AppDetailTheme, other types to AppDetailActivity, and a null
							// type opens nothing.
							AppInfo temp = new AppInfo();
							temp.name = removetask.name;
							temp.url = removetask.url;
							temp.id = removetask.id;
							temp.versionName = removetask.versionName;
							temp.type = removetask.type;
							temp.size = removetask.sizeText;
							temp.iconUrl = removetask.iconUrl;
							temp.type = removetask.type;
							temp.packageName = removetask.packageName;
							temp.extraInfo = removetask.extraInfo;
							temp.extraData = removetask.extraData;
							temp.extraValue = removetask.extraValue;
							temp.extraDetail = removetask.extraDetail;
							if(temp.type!=null){
								if(!temp.type.equals("theme")){
									AppDetailActivity.start(activity, temp);
								}else{
									AppDetailTheme.startDetail(activity,temp);
								}
							}
						}
					}
				}
			}
			// Clearing shouldLoad stops the onResume that follows from reloading the list that was
			// just edited here.
			shouldLoad = false;
		}else if(103 == requestCode){
			if(-1 == resultCode){
				DebugLog.error("tag", "tree this is is delete package option.....");
				int index_dex = intent.getIntExtra("index", -1);
				int index = intent.getExtras().getInt("position");
				DownloadTask removetask = adapter.getTask(index);
				if(removetask != null){//删除已安装可删除
					if(index_dex == 0){
						if(removetask.state == 1){
							adapter.getItems().remove(index);
							installedCount--;
							app.getAppInfoMap().remove(removetask.url);
							adapter.notifyDataSetChanged();
							ApkRemoveThread apkdel = new ApkRemoveThread(this, removetask);
							apkdel.start();
						}
						downloadManager.deleteByPackage(removetask.packageName);
						if(app.getListeners().size() > 0){
							app.getListeners().remove(removetask.url);//安装已删除的更新监听
						}
						sendDownloadRequest(removetask);
						appCountView.setText(String.valueOf(adapter.getItems().size()));
					}else if(index_dex == 1){
						//start detail
						AppInfo temp = new AppInfo();
						temp.name = removetask.name;
						temp.url = removetask.url;
						temp.id = removetask.id;
						temp.versionName = removetask.versionName;
						temp.type = removetask.type;
						temp.size = removetask.sizeText;
						temp.iconUrl = removetask.iconUrl;
						temp.type = removetask.type;
						temp.packageName = removetask.packageName;
						temp.extraInfo = removetask.extraInfo;
						temp.extraData = removetask.extraData;
						temp.extraValue = removetask.extraValue;
						temp.extraDetail = removetask.extraDetail;
						if(temp.type!=null){
							if(!temp.type.equals("theme")){
								AppDetailActivity.start(activity, temp);
							}else{
								AppDetailTheme.startDetail(activity,temp);
							}
						}
					}
				}
			}
			shouldLoad = false;
		}
        super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.app_download_manager);
		activity = this;
		app = MyApplication.getInstance();
		downloadManager = new DownloadDatabase(activity);
		downloadStore = new DataManager(activity);
		appStatusManager = ImageLoader.getInstance(activity);
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		suggestLoadingLayout = (LinearLayout)findViewById(R.id.suggest_loading);
		downloadLayout = (LinearLayout)findViewById(R.id.download_layout);
		manageTypeLayout = (RelativeLayout)findViewById(R.id.app_manage_type_layout);
		managerTypeView = (TextView)findViewById(R.id.manager_type);
		downList = (StickyListHeadersListView) findViewById(R.id.app_down_list);
		appCountView = (TextView) findViewById(R.id.app_count);
		
		adapter = new DownloadListAdapter(this, activity);
		downList.setAdapter(adapter);
		suggestNullView = (TextView)findViewById(R.id.suggest_null);
		backLayout.setOnClickListener(new BackClickListener(this));
		manageTypeLayout.setOnClickListener(new ManagerClickListener(this));
		
		if(manageType == 0){
			managerTypeView.setText("下载管理");
		}else if(manageType == 1){
			managerTypeView.setText("安装包管理");
		}
		
		receiver = new AppDownLoadManager$MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.download.activities.Download");
		// Android 13 (TIRAMISU) added the export flag; NOT_EXPORTED keeps broadcasts from other
		// apps out, and below that level the older overload is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		needsRefresh = true;
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would keep a reference
		// to this destroyed activity.
		activity.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, and the default key handling still runs after it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen resets to the download view and re-arms loading for the next
		// onResume.
		manageType = 0;
		shouldLoad = true;
		if(popupMenu != null){
			popupMenu.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.info("tag","tree this is appDownLoadManger onResume()");
		try {
			MobclickAgent.b(this);
			// The empty-state text follows the adapter's count at resume time, before any reload
			// started below has finished.
			if(manageType == 0){
				if(this.adapter.getCount() == 0){
					suggestNullView.setText("还没有下载记录");
					suggestNullView.setVisibility(View.VISIBLE);
				}else{
					suggestNullView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}
			if(shouldLoad){
				loadData();
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
