/*
 * Shows one app's detail screen and drives its single download button through a download service.
 * onCreate reads an AppInfo from the "detail_info" extra, binds the views, starts the detail and
 * comment loads, and registers a receiver for download broadcasts; onResume redraws the task badge
 * and the button. The state of the app's DownloadTask, kept in the application-wide map keyed by
 * url, decides what a button tap does in refreshState and how the button looks in
 * updateStateForUrl and updateButtonState. Start, pause and resume are startService calls carrying
 * an int "type" and the url, and the task's state in the map is set right after each call. onClick
 * also handles favorites, sharing, comments, navigation and the collapsible description.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.image.ImageLoader;
import com.pridelin.bitmapfun.util.ImageFetcher;
import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.CommentPage;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.control.ThumbnailLinearLayout;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;
import com.pridelin.market.util.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener{
	
	ImageView iconView;
    TextView appNameText;
    TextView downloadCountText;
    TextView appSizeText;
    TextView appVersionText;
    RatingBar scoreBar;
    
    LinearLayout favoriteLayout;
    LinearLayout shareLayout;
    Context context;
    MyApplication app;
    
    /**
     * Database helper for task rows, favorites, comment state and comment session ids; created in
     * onCreate before any method here reads it.
     */
    DownloadDatabase downloader;
    
    LinearLayout normalLayout;
    ImageView stateImage;
    TextView stateText;
    FrameLayout downloadingLayout;
    ProgressBar progressBar;
    ImageView downloadingStateImage;
    TextView downloadingProgressText;
    LinearLayout downloadingButton;
    MyTextView contentText;
    
    /**
     * Created and registered at the end of onCreate and unregistered in onDestroy; it calls back
     * into updateStateForUrl and updateDownloadBadge.
     */
    AppDetailActivity$MyReceiver receiver;
    /**
     * Installed apps keyed by package name, with values read as AppRecord; taken from the
     * application in onCreate and fetched again by updateButtonState when it is null.
     */
    Map taskMap;
    /**
     * Set to true only by updateButtonState, when the app has no task but is installed; from then
     * on a tap on normal_layout opens the comment page instead of calling refreshState.
     */
    boolean localDetailFound=false;
    
    /**
     * While true, the next expand tap grows the description to wrap its content and sets this to
     * false; while false, the next tap shrinks it back to the fixed app_content_up_text_height and
     * sets it to true.
     */
    boolean expanded = true;
    ImageView expandButton;
    LinearLayout contentLayout;
    
    AppInfo appInfo = null;
    /**
     * The two expand handlers in onClick act only when this is at least 4.
     */
    int contentLineCount;
    
    LinearLayout commentLayout1;
    LinearLayout commentLayout2;
    LinearLayout commentLayout3;
    
    ImageLoader imageLoader;
    
    RatingBar scoreBar1;
    RatingBar scoreBar2;
    RatingBar scoreBar3;
    
    TextView userName1;
    TextView userName2;
    TextView userName3;
    
    TextView releaseTime1;
    TextView releaseTime2;
    TextView releaseTime3;
    
    TextView commentContent1;
    TextView commentContent2;
    TextView commentContent3;
    TextView commentFlagText;
    
    TextView viewMoreText;
    /**
     * Comment page whose sessionId is passed to the comment screen; created empty on first use if
     * still null, so a null sessionId is sent as "".
     */
    CommentPage session;
    
    //收藏
    TextView favoriteText;
    /**
     * Mirrors the favorite flag in the database; set in onCreate from isFavoriteApp and flipped on
     * each favorite tap.
     */
    boolean favorited;
    
    //相似推荐
    LinearLayout suggestLoading;
    TextView suggestNull;
    RelativeLayout bottomTool;
    ScrollView scrollView;
    
    String appKey;
    
    ImageFetcher imageFetcher;
    
    ThumbnailLinearLayout screenshotLayout;
    boolean initialized =true;
    ThumbnailAdapter2 screenshotLoader = null;
    
    TextView taskCountText;
    ImageButton managerButton;
    ImageButton searchButton;
    LinearLayout backButton;
    
    /**
     * Sends type 6 with the task's url to the download service, marks the task state 0 and puts it
     * in the shared map under its url. When downloads are limited to wifi and wifi is off, only
     * the warning dialog appears and neither the service nor the map is touched, so the caller's
     * state check stays false.
     */
    private void startDownload(final DownloadTask task)
    {
    	String  urlString=task.url;
    	if(AppHelper.isWifiOnly(context))
    	{
    		if(AppHelper.isWifiEnabled(context))
    		{
    			Intent intent = new Intent("com.download.services.IDownloadService");
				intent.putExtra("type", 6);
				intent.putExtra("url", task.url);
				context.startService(intent);
				// State 0 is what updateStateForUrl and updateButtonState draw as the running view
				// with the pause icon, and what countActiveTasks counts as active.
				task.state=0;
				app.getAppInfoMap().put(urlString,task); 
    		}else
    		{
    			showMobileDataWarning(task);
    		}
    	}else
    	{
    		Intent intent = new Intent("com.download.services.IDownloadService");
			intent.putExtra("type", 6);
			intent.putExtra("url", task.url);
			context.startService(intent);
			task.state=0;
			app.getAppInfoMap().put(urlString,task); 
    	}
    }
    
    /**
     * 依据状态，更新界面
     * @param type
     */
    private void refreshState(String type){
		// Handles a tap on the download button. With no task for this url it builds a new one from
		// appInfo; otherwise task.state picks the action: 0 pause, 1 install or forget a lost
		// file, 2 resume, 3 restart, 4 launch or comment, and 7 or any unlisted value download
		// again.
		DebugLog.error("tag", "refershState");
		String urlk=appInfo.url;
		DownloadTask task=app.getAppInfoMap().get(urlk);
		// No task yet: the new task is saved, started, added to the app's task list, and the
		// button switches to the progress view.
		if(task==null){
			if(AppHelper.isWifiOnly(context)){
				if(AppHelper.isWifiEnabled(context)){
					// The toast needs both an unmounted card and free space under 10*1024 = 10240,
					// in KB. A mounted card always goes on to the download.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
			        		&&AppHelper.getInternalFreeSpace()/1024<10*1024) {
						DebugLog.error("tag", "no3");
			            Toast.makeText(context, R.string.nodisk, Toast.LENGTH_SHORT).show();
			        } else { 
						// The map holds the single entry 0 -> 0L and is stored by
						// saveThreadDownload together with the new task.
						Map map = new HashMap<Integer, Long>();
						map.put(0, 0L);
						DownloadTask task1=new DownloadTask();
						task1.name=appInfo.name;
						task1.url=appInfo.url;
						task1.id=appInfo.id;
						task1.iconUrl=appInfo.iconUrl;
						task1.type=appInfo.type;
						task1.sizeText=appInfo.size;
						task1.versionName=appInfo.versionName;
						task1.typeId=appInfo.typeId;
						task1.packageName=appInfo.packageName;
						task1.name=appInfo.name;
						task1.sizeText=appInfo.size;
						task1.rating=appInfo.rating;
						task1.downloadCount=appInfo.downloadCount;
						// The state saved here is the task's default, because startDownload sets
						// state 0 only afterwards and only in memory.
						downloader.saveThreadDownload(task1, map,task1.state);
						startDownload(task1);
						app.addDownloadTask(task1);
						normalLayout.setVisibility(View.GONE);
						downloadingLayout.setVisibility(View.VISIBLE);
						downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
						downloadingProgressText.setText(AppHelper.formatPercentOfStats(task1));
						updateDownloadBadge();
			        }
				}else{
					showMobileDataWarning(task);
				}
			}else{
				// Without the wifi limit, an unmounted card first sets the install-phone flag, so
				// only low internal space stops the download in this branch; the wifi-limited
				// branch above sets no flag.
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					AppHelper.setInstallPhoneFlag(context, true);
					if(AppHelper.getInternalFreeSpace()/1024<10*1024){
						Toast.makeText(context, R.string.nodisk, Toast.LENGTH_SHORT).show();
						DebugLog.error("tag", "no4");
						return;
					}
				}
				
				Map map = new HashMap<Integer, Long>();
				map.put(0, 0L);
				DownloadTask task1=new DownloadTask();
				task1.name=appInfo.name;
				task1.url=appInfo.url;
				task1.id=appInfo.id;
				task1.iconUrl=appInfo.iconUrl;
				task1.type=appInfo.type;
				task1.sizeText=appInfo.size;
				task1.versionName=appInfo.versionName;
				task1.typeId=appInfo.typeId;
				task1.packageName=appInfo.packageName;
				task1.name=appInfo.name;
				task1.sizeText=appInfo.size;
				task1.rating=appInfo.rating;
				task1.downloadCount=appInfo.downloadCount;
				downloader.saveThreadDownload(task1, map,task1.state);
				startDownload(task1);
				app.addDownloadTask(task1);
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText.setText(AppHelper.formatPercentOfStats(task1));
				updateDownloadBadge();
				
			}
		}else{
			// A task exists, so its state decides what the tap does.
			DebugLog.error("tag", "tree detail state is:"+task.state);
			switch(task.state){
			// State 0: asks the service to pause with type 3, then marks the task 2 at once, so
			// the next tap takes the resume branch; the view shows the download icon and the
			// resume label.
			case 0:{
				pauseDownload(task);
				task.state = 2;
				app.getAppInfoMap().put(task.url, task);
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("继续");
				break;
			}
			// State 1: the apk path is dataDirPath or appDirPath, chosen by the install-phone
			// flag, plus the task name plus ".apk"; a task named Foo with the flag off gives
			// appDirPath + "Foo.apk".
			case 1:{
				String path = null;
				if(AppHelper.isInstallPhone(context)){
					path = new StringBuilder().append(AppHelper.dataDirPath)
		    			.append(task.name).append(".apk").toString();
				}else{
					path = new StringBuilder().append(AppHelper.appDirPath)
			    			.append(task.name).append(".apk").toString();
				}
				if(FileUtils.exists(path)){
					AppHelper.installApk(context, path);
				}else{
					// A lost file removes both the database row and the map entry, so the next tap
					// finds no task and starts a fresh download.
					downloader.deleteByApkPath(task.url);
					app.getAppInfoMap().remove(task.url);
					Toast.makeText(context, "安装文件已丢失,请重新下载!", Toast.LENGTH_SHORT).show();
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					stateImage.setImageResource(R.drawable.ic_download_appdetail);
					stateText.setText("下载");
				}
				break;
			}
			// State 2: resumeDownload sets state 0 only when it really sent the request, so on the
			// wifi-warning path the state stays 2 and the view is left unchanged.
			case 2:{
				boolean hasSD=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				resumeDownload(task);
				if(task.state != 0){
					break;
				}
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText.setText(AppHelper.formatPercentOfStats(task));
				break;
			}
			// State 3 needs a mounted card and restarts the existing task object rather than
			// building a new one.
			case 3:{
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Toast.makeText(context, R.string.nodisk, Toast.LENGTH_SHORT).show();
					DebugLog.error("tag", "no5");
					}else{
						startDownload(task);
						if(task.state != 0){
							break;
						}
						normalLayout.setVisibility(View.GONE);
						downloadingLayout.setVisibility(View.VISIBLE);
						downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
						downloadingProgressText.setText(AppHelper.formatPercentOfStats(task));
					}
				break;
			}
			case 4:{
				// Comment state 1 launches the app, except when its type is "theme"; a null type
				// launches too, and a package with no launch intent does nothing. Any other
				// comment state opens the comment page with request code 12, as openComment does.
				boolean isComment = downloader.getCommentState(task.packageName) == 1;
				if(isComment){
					if(task.type==null){
					    Intent mIntent = context.getPackageManager()
			    		 		 .getLaunchIntentForPackage(task.packageName);
			    		   if(mIntent != null)  
				    		  {  
				    		   context.startActivity(mIntent);  
				    		  } 
					}else{
					if(!task.type.equals("theme")){
						Intent mIntent = context.getPackageManager()
		    		 		 .getLaunchIntentForPackage(task.packageName);
		    		   if(mIntent != null)  
			    		  {  
			    		   context.startActivity(mIntent);  
			    		  } 
					}
					}
				}else{
					Intent intent = new Intent();
					intent.putExtra("serviceid", task.id);
					intent.putExtra("package_name", task.packageName);
					if(session == null){
						session = new CommentPage();
					}
					if(session.sessionId != null){
						intent.putExtra("session_id", session.sessionId);
					}else{
						intent.putExtra("session_id", "");
					}
					intent.putExtra("app_name", appInfo.name);
					intent.setClass(AppDetailActivity.this, AppCommitComment.class);
					startActivityForResult(intent, 12);
				}
				break;
			}
			// State 7 builds a fresh task from appInfo as the no-task path does, but here an
			// unmounted card always stops with a toast; there is no fallback to internal space.
			case 7:{
				if(AppHelper.isWifiOnly(context)){
					if(AppHelper.isWifiEnabled(context)){
						if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							Toast.makeText(context, R.string.nodisk, Toast.LENGTH_SHORT).show();
							}else{
								Map map = new HashMap<Integer, Long>();
								map.put(0, 0L);
								DownloadTask task1=new DownloadTask();
								task1.name=appInfo.name;
								task1.url=appInfo.url;
								task1.id=appInfo.id;
								task1.iconUrl=appInfo.iconUrl;
								task1.type=appInfo.type;
								task1.sizeText=appInfo.size;
								task1.versionName=appInfo.versionName;
								task1.typeId=appInfo.typeId;
								task1.packageName=appInfo.packageName;
								task1.name=appInfo.name;
								task1.sizeText=appInfo.size;
								task1.rating=appInfo.rating;
								task1.downloadCount=appInfo.downloadCount;
								downloader.saveThreadDownload(task1, map,task1.state);
								startDownload(task1);
								app.addDownloadTask(task1);
								normalLayout.setVisibility(View.GONE);
								downloadingLayout.setVisibility(View.VISIBLE);
								downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
								downloadingProgressText.setText(AppHelper.formatPercentOfStats(task1));
								updateDownloadBadge();
					}
						}else{
							showMobileDataWarning(task);
						}
				}else{
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Toast.makeText(context, R.string.nodisk, Toast.LENGTH_SHORT).show();
						DebugLog.error("tag", "no7");
						}else{
							Map map = new HashMap<Integer, Long>();
							map.put(0, 0L);
							DownloadTask task1=new DownloadTask();
							task1.name=appInfo.name;
							task1.url=appInfo.url;
							task1.id=appInfo.id;
							task1.iconUrl=appInfo.iconUrl;
							task1.type=appInfo.type;
							task1.sizeText=appInfo.size;
							task1.versionName=appInfo.versionName;
							task1.typeId=appInfo.typeId;
							task1.packageName=appInfo.packageName;
							task1.name=appInfo.name;
							task1.sizeText=appInfo.size;
							task1.rating=appInfo.rating;
							task1.downloadCount=appInfo.downloadCount;
							downloader.saveThreadDownload(task1, map,task1.state);
							startDownload(task1);
							app.addDownloadTask(task1);
							normalLayout.setVisibility(View.GONE);
							downloadingLayout.setVisibility(View.VISIBLE);
							downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
							downloadingProgressText.setText(AppHelper.formatPercentOfStats(task1));
							updateDownloadBadge();
					}
				}
				break;
			}
			// Every state not listed above follows the same flow as state 7.
			default:
				if(AppHelper.isWifiOnly(context)){
					if(AppHelper.isWifiEnabled(context)){
						if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							DebugLog.error("tag", "no1");
							Toast.makeText(context, R.string.nodisk, Toast.LENGTH_SHORT).show();
							}else{
								Map map = new HashMap<Integer, Long>();
								map.put(0, 0L);
								DownloadTask task1=new DownloadTask();
								task1.name=appInfo.name;
								task1.url=appInfo.url;
								task1.id=appInfo.id;
								task1.iconUrl=appInfo.iconUrl;
								task1.type=appInfo.type;
								task1.sizeText=appInfo.size;
								task1.versionName=appInfo.versionName;
								task1.typeId=appInfo.typeId;
								task1.packageName=appInfo.packageName;
								task1.name=appInfo.name;
								task1.sizeText=appInfo.size;
								task1.rating=appInfo.rating;
								task1.downloadCount=appInfo.downloadCount;
								downloader.saveThreadDownload(task1, map,task1.state);
								startDownload(task1);
								app.addDownloadTask(task1);
								normalLayout.setVisibility(View.GONE);
								downloadingLayout.setVisibility(View.VISIBLE);
								downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
								downloadingProgressText.setText(AppHelper.formatPercentOfStats(task1));
								updateDownloadBadge();
						}
					}else{
						showMobileDataWarning(task);
					}
				}else{
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Toast.makeText(context, R.string.nodisk, Toast.LENGTH_SHORT).show();
						DebugLog.error("tag", "no2");
						}else{
							Map map = new HashMap<Integer, Long>();
							map.put(0, 0L);
							DownloadTask task1=new DownloadTask();
							task1.name=appInfo.name;
							task1.url=appInfo.url;
							task1.id=appInfo.id;
							task1.iconUrl=appInfo.iconUrl;
							task1.type=appInfo.type;
							task1.sizeText=appInfo.size;
							task1.versionName=appInfo.versionName;
							task1.typeId=appInfo.typeId;
							task1.packageName=appInfo.packageName;
							task1.name=appInfo.name;
							task1.sizeText=appInfo.size;
							task1.rating=appInfo.rating;
							task1.downloadCount=appInfo.downloadCount;
							downloader.saveThreadDownload(task1, map,task1.state);
							startDownload(task1);
							app.addDownloadTask(task1);
							normalLayout.setVisibility(View.GONE);
							downloadingLayout.setVisibility(View.VISIBLE);
							downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
							downloadingProgressText.setText(AppHelper.formatPercentOfStats(task1));
							updateDownloadBadge();
					}
				}
				break;
			}
		}
	}
    
    /**
     * Sends type 3 with the task's url to the download service; the caller updates task.state
     * itself.
     */
    private void pauseDownload(DownloadTask task){
        Intent intent = new Intent("com.download.services.IDownloadService");
		intent.putExtra("type",3);
		intent.putExtra("url", task.url);
		context.startService(intent);
    }
    
    /**
	 * 继续下载
	 * @param task
	 */
	private void resumeDownload(final DownloadTask task){
		// Same wifi gate as startDownload but sends type 5; on success the state becomes 0 and the
		// map entry is replaced, on the warning path the task is left as it was.
		String  urlString=task.url;
		if(AppHelper.isWifiOnly(context))
    	{
    		if(AppHelper.isWifiEnabled(context))
    		{
    			Intent intent = new Intent("com.download.services.IDownloadService");
    			intent.putExtra("type", 5);
    			intent.putExtra("url", task.url);
    			context.startService(intent);
    			task.state = 0;
    			app.getAppInfoMap().put(urlString, task);
    		}else
    		{
    			showMobileDataWarning(task);
    		}
    	}else
    	{
    		Intent intent = new Intent("com.download.services.IDownloadService");
			intent.putExtra("type", 5);
			intent.putExtra("url", task.url);
			context.startService(intent);
			task.state = 0;
			app.getAppInfoMap().put(urlString, task);
    	}
				
	}
	
	/**
	 * Shows a one-button dialog whose click is handled by DetailDismissListener with this
	 * activity.
	 */
	protected void showMobileDataWarning(final DownloadTask task) {
		new AlertDialog.Builder(context).setTitle("温馨提示")
		.setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。")
		.setPositiveButton("确定", new DetailDismissListener(this))
		.create().show();
	}
    
    /**
     * 加载数据
     */
    private void bindAppInfo(){
    	// Fills the header from appInfo, then starts the detail and comment loads; from API 11
    	// both use the thread pool so they run in parallel, because plain execute runs tasks one
    	// after another there.
    	appKey = downloader.getCommentSessionId(appInfo.id);
    	//图标
    	loadIcon();
    	//标题
    	appNameText.setText(appInfo.name);
    	//包的大小
    	appSizeText.setText(appInfo.size);
    	//版本信息
    	if(appInfo.versionName!= null){
    		 // A missing version shows the fixed text "V1.0.1".
    		 appVersionText.setText("V"+appInfo.versionName);
    	}else{
    		appVersionText.setText("V1.0.1");
    	}
    	//评分等级
    	if(appInfo.rating!= null){
    	   // rating is held as text and parsed, e.g. "4.5" gives 4.5 stars; null gives 0.
    	   scoreBar.setRating(Float.valueOf(appInfo.rating));
    	}else{
    	   scoreBar.setRating(0);
    	}
    	//下载次数
    	if(appInfo.downloadCount != null){
    	downloadCountText.setText(appInfo.downloadCount+"次下载");
    	}else{
    	downloadCountText.setText(String.valueOf(0)+"次下载");
    	}
    	//加载应用的详细信息
    	String url = String.format("http://setup.appmarket.example/appdownload/detail/"+appInfo.type+"/%s.json", appInfo.id);
    	// The detail url puts appInfo.type in the path and id as the file name, e.g. type "game"
    	// and id 12 end in detail/game/12.json.
    	AppDetailLoadTask appDetailLoadTask = new AppDetailLoadTask(this);
    	if (Build.VERSION.SDK_INT >= 11) { // since 3.0
	    	appDetailLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					url);
		} else {
			appDetailLoadTask.execute(url);
		}
    	
    	DetailCommentsTask commentsLoadTask = new DetailCommentsTask(this);
    	if (Build.VERSION.SDK_INT >= 11) { // since 3.0
    		commentsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			commentsLoadTask.execute();
		}
    }
    
    /**
     * 关联view控件的实例,初始化操作
     */
    private void initViews(){
    	// Has to run after setContentView and before bindAppInfo and the receiver, which both
    	// write into these views.
    	iconView = (ImageView)this.findViewById(R.id.app_icon);
        appNameText = (TextView)this.findViewById(R.id.app_name);
        downloadCountText = (TextView)this.findViewById(R.id.download_count);
        appSizeText = (TextView)this.findViewById(R.id.app_size);
        appVersionText = (TextView)this.findViewById(R.id.app_version);
        scoreBar = (RatingBar)this.findViewById(R.id.app_detail_ratingBar_score);
        
        favoriteLayout = (LinearLayout)this.findViewById(R.id.favorite_layout);
        shareLayout = (LinearLayout)this.findViewById(R.id.share_layout);
        
        normalLayout = (LinearLayout)this.findViewById(R.id.normal_layout);
        downloadingLayout = (FrameLayout)this.findViewById(R.id.downloading_layout);
        downloadingButton = (LinearLayout)this.findViewById(R.id.btn_downloading);
        
        // Every clickable view routes to onClick, which switches on the view id.
        favoriteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        downloadingButton.setOnClickListener(this);
        
        stateImage = (ImageView)this.findViewById(R.id.state_image);
        stateText = (TextView)this.findViewById(R.id.state_text);
        progressBar = (ProgressBar) this.findViewById(R.id.downloading_progressBar);
        downloadingStateImage = (ImageView) this.findViewById(R.id.downing_state_image);
        downloadingProgressText = (TextView) this.findViewById(R.id.downing_progress_text);
        //详情
        contentText = (MyTextView)this.findViewById(R.id.app_content_long);
       contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
       contentText.setOnClickListener(this);
       screenshotLoader = new ThumbnailAdapter2(this);
       //应用内容布局
       contentLayout = (LinearLayout)this.findViewById(R.id.app_content_layout);
       expandButton = (ImageView)this.findViewById(R.id.btn_expand_detail);
       expandButton.setOnClickListener(this);
       screenshotLayout = (ThumbnailLinearLayout)findViewById(R.id.appdetail_srceen_shot_layout);
       //评论信息
       commentFlagText = (TextView)this.findViewById(R.id.comment_text_flag);
       commentLayout1 = (LinearLayout)this.findViewById(R.id.comment_layout_1);
       commentLayout2 = (LinearLayout)this.findViewById(R.id.comment_layout_2);
       commentLayout3 = (LinearLayout)this.findViewById(R.id.comment_layout_3);
       
       scoreBar1 = (RatingBar)this.findViewById(R.id.ratingBar_score_1);
       scoreBar2 = (RatingBar)this.findViewById(R.id.ratingBar_score_2);
       scoreBar3 = (RatingBar)this.findViewById(R.id.ratingBar_score_3);
       
       userName1 = (TextView)this.findViewById(R.id.user_name_1);
       userName2 = (TextView)this.findViewById(R.id.user_name_2);
       userName3 = (TextView)this.findViewById(R.id.user_name_3);
       
       releaseTime1 = (TextView)this.findViewById(R.id.release_time_1);
       releaseTime2 = (TextView)this.findViewById(R.id.release_time_2);
       releaseTime3 = (TextView)this.findViewById(R.id.release_time_3);
       
       commentContent1 = (TextView)this.findViewById(R.id.comment_content_1);
       commentContent2 = (TextView)this.findViewById(R.id.comment_content_2);
       commentContent3 = (TextView)this.findViewById(R.id.comment_content_3);
       
       viewMoreText = (TextView)this.findViewById(R.id.view_more);
       viewMoreText.setOnClickListener(this);
       
       favoriteText = (TextView)this.findViewById(R.id.favorite_text);
       
       //相似推荐应用
       suggestLoading = (LinearLayout)this.findViewById(R.id.app_detail_suggest_loading);
       suggestNull = (TextView)this.findViewById(R.id.suggest_null);
       
       bottomTool = (RelativeLayout)this.findViewById(R.id.bottom_tool);
       scrollView = (ScrollView)this.findViewById(R.id.scrollview_layout);
       
       taskCountText = (TextView)this.findViewById(R.id.task_count);
	   managerButton = (ImageButton)this.findViewById(R.id.app_detail_manager);
	   searchButton=(ImageButton)this.findViewById(R.id.serach);
	   backButton = (LinearLayout)this.findViewById(R.id.app_detail_btn_back);
	   backButton.setOnClickListener(this);
	   managerButton.setOnClickListener(this);
	   searchButton.setOnClickListener(this);
    }

	/**
	 * 添加进收藏列表
	 */
	private void addFavorite(){
		// When the database doesn't know the app yet, a task with state -1 is saved and added to
		// the app's task list before the favorite is stored; otherwise only the favorite is
		// stored.
		boolean hasCollected =downloader.isAppExist(appInfo);
		if(!hasCollected){
			DownloadTask task=new DownloadTask();
			task.name=appInfo.name;
			task.url=appInfo.url;
			task.id=appInfo.id;
			task.iconUrl=appInfo.iconUrl;
			task.type=appInfo.type;
			task.sizeText=appInfo.size;
			task.versionName=appInfo.versionName;
			task.typeId=appInfo.typeId;
			task.packageName=appInfo.packageName;
			task.state=-1;
			downloader.saveDownload(task, task.state);
			app.addDownloadTask(task);
			downloader.saveFavoriteApp(appInfo);
		}else{
			downloader.saveFavoriteApp(appInfo);
		}
	}
	
	/**
	 * 移出收藏列表
	 */
	private void removeFavorite(){
        downloader.unfavoriteApp(appInfo.id);
	}
	
	/***
	 * 打开评价页面
	 */
	private void openComment(){
		// Opens AppCommitComment with request code 12; onActivityResult reloads comments on
		// RESULT_OK for any request code.
		Intent intent = new Intent();
		intent.putExtra("serviceid", appInfo.id);
		intent.putExtra("package_name", appInfo.packageName);
		if(session == null){
			session = new CommentPage();
		}
		if(session.sessionId != null){
			intent.putExtra("session_id", session.sessionId);
		}else{
			intent.putExtra("session_id", "");
		}
		intent.putExtra("app_name", appInfo.name);
		intent.setClass(AppDetailActivity.this, AppCommitComment.class);
		startActivityForResult(intent, 12);
	}
  
	private void loadIcon(){
		imageLoader.loadImage(appInfo.iconUrl,iconView);
	}
	
	/**
	 * 初始化ImageFetcher
	 */
	public void initImageFetcher(){
		this.imageFetcher = ImageFetcher.create(context);
	}
	
	/**
	 * 更新url对应的应用程序的状态
	 */
	public void updateStateForUrl(String url){
		// Called by the receiver when a broadcast matches this app's url; redraws the button from
		// the shared map's task and does nothing when no task exists. Unlike updateButtonState,
		// state 1 starts the installer at once when installs are enabled, and state 3 shows a
		// failure toast.
		DownloadTask task = app.getAppInfoMap().get(url);
		DebugLog.error("tag", "tree option url is:"+url);
		if(task != null){
			// The percent from percentOfStats fills a bar whose maximum is 100.
			progressBar.setMax(100);
			progressBar.setProgress(AppHelper.percentOfStats(task));
			DebugLog.error("tag", "tree getprogress:"+AppHelper.percentOfStats(task));
			downloadingProgressText.setText(AppHelper.formatPercentOfStats(task));
			switch(task.state){
			case 0:{
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText.setText(AppHelper.formatPercentOfStats(task));
				break;
			}
			case 2:{
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("继续");
				break;
			}
			
			// State 1 with installs enabled opens the installer for the apk at dataDirPath or
			// appDirPath, as chosen by the install-phone flag.
			case 1:{
				if(AppHelper.isInstallEnabled(context))
				{
					String selectPath="";
					if(AppHelper.isInstallPhone(context))
	        		{
	        			 selectPath = new StringBuilder().append(AppHelper.dataDirPath)
	        	    			.append(task.name).append(".apk").toString();
					}else
					{
						 selectPath = new StringBuilder().append(AppHelper.appDirPath)
			    			.append(task.name).append(".apk").toString();
					}
	        		if(FileUtils.exists(selectPath))
	        		{	
	        			Intent intent = new Intent(Intent.ACTION_VIEW);       
		    		 
		    		    File file = new File(selectPath);      
		    		    
		    		    Uri fileUri = Uri.fromFile(file);      
		    		 
		    		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		    		    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		    		    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    		    
		    		    Intent packageIntent = new Intent();
		                packageIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
		                packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                packageIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		                
		                // Tries the installer activity by explicit class name with request code
		                // 100 first; if that throws, it falls back to the ACTION_VIEW intent, and
		                // if that also throws, to a plain startActivity.
		                try {
		                    ((Activity) context).startActivityForResult(packageIntent, 100);
		                } catch (Exception e) {
		                    try {
		                        ((Activity)context).startActivityForResult(intent, 100);
		                    } catch (Exception e1) { 
		                        context.startActivity(intent);
		                    }
		                }
	        		}else
	        		{
	        			// A missing apk drops the row and map entry but leaves the button as
	        			// drawn.
	        			downloader.deleteByApkPath(task.url);
	        			app.getAppInfoMap().remove(task.url);
	        			Toast.makeText(context, "安装文件已丢失,请重新下载!", Toast.LENGTH_SHORT).show();
	        		}
				}else
				{
					// With installs disabled, only the install label is shown and nothing is
					// launched.
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					stateImage.setImageResource(R.drawable.ic_install_appdetail);
					stateText.setText("安装");
				}
				break;
			}
			case 3:{
				Toast.makeText(context, task.name +" 下载失败!", Toast.LENGTH_SHORT).show();
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("重试");
				break;
			}
			case 4:{
				// Comment state 1 shows the installed look for a "theme" type and the launch label
				// otherwise; any other comment state shows the comment label.
				if(downloader.getCommentState(task.packageName) == 1){
					if ("theme".equals(task.type)) {
                        normalLayout.setVisibility(View.VISIBLE);
                        downloadingLayout.setVisibility(View.GONE);
                        normalLayout.setBackgroundResource(R.drawable.btn_installed_detail);
                        stateImage.setImageResource(R.drawable.ic_installed_appdetail);
                        stateText.setText("已安装");
                    }else{
                    	normalLayout.setVisibility(View.VISIBLE);
						downloadingLayout.setVisibility(View.GONE);
						stateImage.setImageResource(R.drawable.ic_open_appdetail);
						stateText.setText("启动");
                    }
				}else{
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					stateImage.setImageResource(R.drawable.ic_comment_appdetail);
					stateText.setText("评价");
				}
				break;
			}
		 }
		}
	}
	
	 public DownloadTask getTask(String url){
	    DownloadTask task = app.getAppInfoMap().get(url);
	    return task;
     }
    
    /**
     * 更新下载状态栏的状态
     */
    public void updateDownloadBadge(){
    	// A count of 0 hides the number and uses the plain manager icon; any other count shows the
    	// number and switches the icon.
    	int activeTasks = countActiveTasks();
    	if (activeTasks == 0){
    		taskCountText.setVisibility(View.GONE);
    	    managerButton.setImageResource(R.drawable.ic_downloadmanager);
    	}else{
    		taskCountText.setVisibility(View.VISIBLE);
    		taskCountText.setText(String.valueOf(activeTasks));
    		managerButton.setImageResource(R.drawable.ic_downloadmanger_actionbar);
    	}
    }
    
    public void updateButtonState(){
        // Called from onResume. With no task, the installed-apps map decides: an installed package
        // sets localDetailFound and shows the launch label when comment state is 1, or the comment
        // label otherwise; anything else shows download. With a task, its state picks the look,
        // and states outside 0, 1, 2, 3, 4 and 7 leave the views unchanged.
        DownloadTask task = getTask(appInfo.url);
        if(task== null){
        	if(taskMap==null){
        		taskMap = this.app.getInstalledApps();
        	}
        	// Values in the installed map are cast to AppRecord and looked up by package name.
        	AppRecord this_detail = (AppRecord)taskMap.get(appInfo.packageName);
		    System.err.println("tree detail this is =null:"+(this_detail==null));
		    if(this_detail!=null){
		    	localDetailFound=true;
		    	boolean isHas=downloader.getCommentState(appInfo.packageName) == 1;
		    	if(isHas){
		          normalLayout.setVisibility(View.VISIBLE);
				  downloadingLayout.setVisibility(View.GONE);
				  normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
				  stateImage.setImageResource(R.drawable.ic_open_appdetail);
				  stateText.setText("启动");
		    	}else{
		    	  normalLayout.setVisibility(View.VISIBLE);
				  downloadingLayout.setVisibility(View.GONE);
				  normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
				  stateImage.setImageResource(R.drawable.ic_open_appdetail);
				  stateText.setText("评价");
		    	}
		    }else{
		    normalLayout.setVisibility(View.VISIBLE);
			downloadingLayout.setVisibility(View.GONE);
			stateImage.setImageResource(R.drawable.ic_download_appdetail);
			stateText.setText("下载");
		    }
        }else{	
		    	task = getTask(appInfo.url);
				progressBar.setMax(100);
				progressBar.setProgress(AppHelper.percentOfStats(task));
				switch(task.state){
				case 0:{
					normalLayout.setVisibility(View.GONE);
					downloadingLayout.setVisibility(View.VISIBLE);
					normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
			        downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
			        downloadingProgressText.setText(AppHelper.formatPercentOfStats(task));
					break;
				}
				case 2:{
					normalLayout.setVisibility(View.GONE);
					downloadingLayout.setVisibility(View.VISIBLE);
					normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
					downloadingStateImage.setImageResource(R.drawable.ic_download_appdetail);
					downloadingProgressText.setText("继续");
					break;
				}
				
				case 1:{
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
					stateImage.setImageResource(R.drawable.ic_install_appdetail);
					stateText.setText("安装");
					break;
				}
				case 3:{
					normalLayout.setVisibility(View.GONE);
					downloadingLayout.setVisibility(View.VISIBLE);
					normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
					downloadingStateImage.setImageResource(R.drawable.ic_download_appdetail);
					downloadingProgressText.setText("重试");
					break;
				}
				case 4:{
				    //更加包名判断是否已有评价
				  boolean isCommentTrue=downloader.getCommentState(task.packageName) == 1;
				  if(isCommentTrue){
				    normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
					stateImage.setImageResource(R.drawable.ic_open_appdetail);
					stateText.setText("启动");
				   }else{
				   normalLayout.setVisibility(View.VISIBLE);
				   downloadingLayout.setVisibility(View.GONE);
				   normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
				   stateImage.setImageResource(R.drawable.ic_comment_appdetail);
				   stateText.setText("评价");
                   }
				   break;
				}
                // State 7 shows the update look with its own background.
                case 7:{
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					normalLayout.setBackgroundResource(R.drawable.btn_update_detail);
					stateImage.setImageResource(R.drawable.ic_update_appdetail);
					stateText.setText("更新");
					break;
				}
			}
		}
    }

         /**
          * 统计进行中的任务与安装包仍存在的已完成任务
          */
         public int countActiveTasks() {
             // Counts states 0, 2 and 3 always, and state 1 only while its apk still exists at the
             // path built from the install-phone flag. For example, tasks in states 0, 1 with the
             // file present, 1 with the file gone and 4 give 2.
             Map appInfoMap = app.getAppInfoMap();

             List<DownloadTask> downloading =  new ArrayList<DownloadTask>();
             List<DownloadTask> downloaded =  new ArrayList<DownloadTask>();
       
             // The raw map's values are cast to DownloadTask.
             Collection<DownloadTask> tasks = (Collection<DownloadTask>) appInfoMap.values();
             for(DownloadTask task:tasks){
            	 if(task.state == 0||task.state == 2||task.state == 3){
    			    downloading.add(task);
    			    continue;
    		    }
               if(task.state == 1){
    			String path;
    			if(AppHelper.isInstallPhone(context)){
    				path =  new StringBuilder().append(AppHelper.dataDirPath).append(task.name).append(".apk").toString();
    			}else{
    				path =  new StringBuilder().append(AppHelper.appDirPath).append(task.name).append(".apk").toString();
    			}
    			if(FileUtils.exists(path)){
    				downloaded.add(task);
    				System.out.println("tree this detail2 cout:"+downloaded.size());
    			}
    		   }
              }
             int activeNum = downloading.size()+downloaded.size();
             return activeNum;
        }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any RESULT_OK reloads the comments, whatever the request code, including 100 from
            // the installer.
            super.onActivityResult(requestCode, resultCode, data);
            //请求结果
            if(Activity.RESULT_OK == resultCode){
            	//显示新的评论
            	DetailCommentsTask commentsLoadTask = new DetailCommentsTask(this);
            	if (Build.VERSION.SDK_INT >= 11) { // since 3.0
	        		commentsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    		} else {
	    			commentsLoadTask.execute();
	    		}
            }
    }
    
	@Override
	public void onClick(View v) {
		DebugLog.error("tag", "appdetail");
		switch(v.getId()){
		case R.id.serach:
			// The search and manager buttons finish this screen after starting the next one.
			AppSearch.start(context);
		    finish();
		      break;
		case R.id.btn_downloading:
			refreshState("btn_downloading");
			break;
		// Until updateButtonState finds the app installed without a task, a tap runs refreshState;
		// after that it always opens the comment page, even under the launch label.
		case R.id.normal_layout:
			if(!localDetailFound){
		    refreshState("normal_layout");
		break;
			}
		openComment();
		break;
		case R.id.app_detail_btn_back:
			finish();
			break;
		case R.id.app_detail_manager:
			AppDownLoadManager.start2(context);
			finish();
		    break;
		case R.id.favorite_layout:{
		   //收藏的应用
			if(favorited){
				favoriteText.setText("收藏");
				favorited = false;
				removeFavorite();
			}else{
				favoriteText.setText("已收藏");
				favorited = true;
				addFavorite();
			}
			break;
		}
		
		case R.id.app_content_long://显示应用的所有描述信息
			// Descriptions under 4 lines ignore taps; the text and the arrow share the same toggle
			// and the same expanded flag.
			if(contentLineCount >= 4){
			if(expanded){
				DebugLog.error("tag", "tree appDetail is run1");
				this.contentText.setVisibility(View.VISIBLE);
				// WRAP_CONTENT height shows the whole description; the other branch shrinks it to
				// the fixed app_content_up_text_height.
				contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
			            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				contentLayout.setPadding(
						(int)getResources().getDimension(R.dimen.app_content_left),
						0,
                (int) getResources().getDimension(R.dimen.app_content_right), 0);
				expandButton.setImageResource(R.drawable.btn_up_appdetail);
				expanded = false;
			}else{
				DebugLog.error("tag", "tree appDetail is run2");
				this.contentText.setVisibility(View.VISIBLE);
				contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
			            LayoutParams.FILL_PARENT, (int)getResources().getDimension(R.dimen.app_content_up_text_height)));
				contentLayout.setPadding(
						(int)getResources().getDimension(R.dimen.app_content_left),
						0,
                (int) getResources().getDimension(R.dimen.app_content_right), 0);
				expandButton.setImageResource(R.drawable.btn_down_appdetail);
				expanded = true;
			}
			break;
		}
		case R.id.btn_expand_detail:
		if(contentLineCount >= 4){
			if(expanded){
				this.contentText.setVisibility(View.VISIBLE);
				contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
			            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				contentLayout.setPadding(
						(int)getResources().getDimension(R.dimen.app_content_left),
						0,
                (int) getResources().getDimension(R.dimen.app_content_right), 0);
				expandButton.setImageResource(R.drawable.btn_up_appdetail);
				expanded = false;
			}else{
				this.contentText.setVisibility(View.VISIBLE);
				contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
			            LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.app_content_up_text_height)));
				contentLayout.setPadding(
						(int)getResources().getDimension(R.dimen.app_content_left),
						0,
                (int) getResources().getDimension(R.dimen.app_content_right), 0);
				expandButton.setImageResource(R.drawable.btn_down_appdetail);
				expanded = true;
			}
		  }
		  break;
		case R.id.share_layout:{
			 	String appName=appInfo.name;
			 	
			 	Intent intent = new Intent(Intent.ACTION_SEND); 
			 	intent.setType("text/plain");
			 	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 	intent.putExtra(Intent.EXTRA_SUBJECT, appName);
			 	String type="";
			 	// "software" and "game" get their own path segment and every other type gets the
			 	// third one, e.g. type "game" and id 12 give youxi/12.htm.
			 	if(appInfo.type.equals("software"))
		        {
		        	type="ruanjian/";
		        }else if(appInfo.type.equals("game"))
		        {
		        	type ="youxi/";
		        }else
		        {	
		        	type ="zhuti/";
		        }
			 	type="http://m.appmarket.example/"+type+appInfo.id+".htm";
			 	intent.putExtra(Intent.EXTRA_TEXT, appName+"  "+type);
			 	// When no app can take the chooser intent, a toast is shown instead of letting the
			 	// exception escape.
			 	try{
			 		startActivity(Intent.createChooser(intent, "更多分享"));
			 	}catch(Exception e){
			 		Toast.makeText(this, "没有找到分享软件!", Toast.LENGTH_SHORT).show();
			 	}
			break;
		}
		case R.id.view_more:{
			// Passes the current comment session and app fields to the full comment list, then
			// closes this screen.
			AppComment.start(this, session, appInfo, appInfo.rating, appInfo.name, appInfo.packageName);
			finish();
			break;
		}
		}
	}
	
	/**
	 * appInfo travels as a Serializable extra under "detail_info", which onCreate reads back.
	 */
	public static void start(Context context, AppInfo appInfo){
		Intent intent = new Intent();
		intent.putExtra("detail_info", appInfo);
		intent.setClass(context, AppDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 活动启动
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail);
		DebugLog.error("tag", "appdetailOnCreate");
		//成员变量初始化
		context = this;
		app = MyApplication.getInstance();
		downloader = new DownloadDatabase(this);
		this.imageLoader = new ImageLoader(context);
		appInfo = new AppInfo();
		
		if(this.getIntent() != null){
			appInfo = (AppInfo)this.getIntent().getSerializableExtra("detail_info");
		}
		// updateButtonState fetches the map again through getInstalledApps if this field is null.
		taskMap = this.app.installedMap;
		//初始化控件的实例
		initViews();
		//收藏
		favorited = (downloader.isFavoriteApp(appInfo.id) == 1);
		if(favorited){
			favoriteText.setText("已收藏");
		}else{
			favoriteText.setText("收藏");
		}
		//数据的加载
		bindAppInfo();
		//图片加载
		initImageFetcher();
		
		// Registered last, after the views and appInfo are ready, because the receiver's callbacks
		// read both.
		receiver = new AppDetailActivity$MyReceiver(this);
		IntentFilter intentFilter  =  new IntentFilter();
		intentFilter.addAction("com.download.activities.Download");
		context.registerReceiver(receiver,intentFilter);
	}

	@Override
	public void onDestroy(){
		// Pairs with the registration in onCreate, so no broadcast reaches this activity after it
		// is destroyed.
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the badge and button reflect task states that
		// changed while it was hidden.
		updateDownloadBadge(); //更新下载状态栏
		updateButtonState(); //更新按钮状态
	}
}
