/*
 * Keeps the market's download records and in-memory maps in step with the package installs,
 * removals and replacements that the system broadcasts. onReceive creates the application
 * reference, the download database and the installed-app loader on first use and keeps them in
 * fields for later broadcasts. On install or replace, the matching download record is marked
 * loadstatus 4 and pushed back into the app, and its apk may be deleted. An install also adds an
 * AppRecord to the installed map and drops the package from both update lists. On removal, the
 * package's download record and map entries are deleted, unless the package is the market's own.
 */
package com.pridelin.market.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pridelin.market.MyApplication;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.model.InstalledAppManager;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DataManager;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PackageReceiver extends BroadcastReceiver {
	DownloadDatabase database = null;
	DataManager appStore = null;
	MyApplication app;
	 private InstalledAppManager infoLoader;

	/**
	 * 启动下载服务
	 * 
	 * @param con
	 */
	public void startDownloadService(Context con) {
		// The service is addressed by an action string rather than by class, with an int "type"
		// extra of 28.
		Intent serviceIntent = new Intent("com.download.services.IDownloadService");
		serviceIntent.putExtra("type", 28);
		con.startService(serviceIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		 if (app==null){
			 app=MyApplication.getInstance();
			 }
		if (database == null) {
			database = new DownloadDatabase(context);
		}
		 if (infoLoader == null) {
	            infoLoader = new InstalledAppManager(context);
	        }
		if (intent.getAction() != null) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = "";
				String dataString = intent.getDataString();
				if (dataString != null) {
					// The data string has the form package:<name>, so the second part after
					// splitting on ":" is the package name. loadstatus is set to 4 in the database
					// before the record is read back, so the loaded task already carries the new
					// status.
					packageName = dataString.split(":")[1];
					database.updateStringColumn("package", packageName,
							"loadstatus", String.valueOf(4));
					DownloadTask d = database.getDownloadByPackage(packageName);
					if (d != null) {
						d.state = 4;
						app.addDownloadTask(d);
						startDownloadService(context);
						// When apk deletion is enabled, the file removed is built the same way
						// countDownloads builds it: dataDirPath or appDirPath, then the name, then
						// ".apk".
						if(AppHelper.isDeleteEnabled(context)){
							String filePath=AppHelper.isInstallPhone(context) ? AppHelper.dataDirPath
								+ d.name + ".apk"
								: AppHelper.appDirPath + d.name + ".apk";
								FileUtils.deleteFile(filePath);
						}
						
					}
					// Runs only when the installed map exists. The size comes from the second
					// detail string with "MB" removed and must then parse as an int; for example,
					// "12MB" gives 12, while "1.5MB" throws NumberFormatException. The date is
					// today's date in yyyy-MM-dd form.
					if(app.installedMap!=null){
						AppRecord info=new AppRecord();
						 String[] contents = infoLoader.getPackageDetails(packageName);
						 AppRecord tempInfo=AppHelper.getLocalAppInfo(context, packageName);
						 info.versionCode=tempInfo.versionCode;
						 info.versionName=tempInfo.versionName;
						 info.packageName=packageName;
		                    info.detail =  contents[0];
		                    String size=contents[1].replace("MB", "");
		                    info.size=  Integer.valueOf(size);
		                    long time=System.currentTimeMillis();
		                    info.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		                    info.name  = tempInfo.name;
		                    app.installedMap.put(packageName, info);
			                    if(app.getUpdateList()!=null&&app.getUpdateList().size()>0){
				                    // Removes update entries for this package whose versionCode is
				                    // at or below the installed one. The i-- makes the loop check
				                    // the same index again, because the next entry shifts into it
				                    // after a removal.
				                    for(int i=0;i<app.getUpdateList().size();i++){
			                    	if(app.getUpdateList().get(i).packageName.equals(packageName)&&app.getUpdateList().get(i).versionCode<=info.versionCode){
			       					DebugLog.error("tag","tree this remove :"+info.appName);
			       					app.getUpdateList().remove(i--);
			       				}
				                    }
			                    }
			             
					}
		            
		            Log.e("tag","run ---- package add -------->");
					ArrayList<AppInfo> list=app.getUpdateResults();
					if(list!=null){
						Log.e("tag","tree this is before add size:"+list.size());	
						// Iterator.remove drops entries while the list is being walked without a
						// ConcurrentModificationException, and every entry that matches the
						// package is removed.
						Iterator<AppInfo> iterator=list.iterator();
	                     while(iterator.hasNext()){
	                    	 if(iterator.next().packageName.equals(packageName)){
	                    		 iterator.remove();
	                    		 Log.e("tag","tree this is after remove size:"+list.size());
	                    	 }
	                     }                 
					}
				}
			}
			else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				System.currentTimeMillis();
				String dataString = intent.getDataString();
				if (dataString != null) {
					String packageName = dataString.split(":")[1];
					// Removal of the market's own package leaves its records alone.
					if(!packageName.equals("com.pridelin.market")){
					DownloadTask d = database.getDownloadByPackage(packageName);
					if (d != null) {
						// The app-info map is keyed by download url, so an entry is removed only
						// when the task has a non-empty url.
						if(!TextUtils.isEmpty(d.url)&&app.getAppInfoMap()!=null){
							app.getAppInfoMap().remove(d.url);
							DebugLog.error("tag", "tree this is receiver package....:" +packageName);
						}
						database.deleteByPackage(packageName);
					}
					 if(app.installedMap!=null){
				    	app.installedMap.remove(packageName);
				    	DebugLog.error("tag", "tree this is receiver package2....:" +packageName);
				    }
					}
				}
			} else {
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {		
					String packageName = "";
					String dataString = intent.getDataString();
					packageName = dataString.split(":")[1];
						database.updateStringColumn("package", packageName,
								"loadstatus", String.valueOf(4));
						DownloadTask task=database.getDownloadByPackage(packageName);
						if(task!=null){
						task.state = 4;
						app.addDownloadTask(task);
							NotificationManager nm = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							// The task id must parse as an int. It is the notification id
							// cancelled here, the same id that cancelDownload uses in the
							// activities.
							int noteId = Integer.valueOf(task.id)
									.intValue();
							nm.cancel(noteId);
							// With deletion enabled, both the apk file and the database row
							// matched by the task url are removed.
							if(AppHelper.isDeleteEnabled(context)){
								FileUtils.deleteFile( AppHelper.isInstallPhone(context) ? AppHelper.dataDirPath
										+ task.name + ".apk" : AppHelper.appDirPath
										+ task.name + ".apk");
									database.deleteByApkPath(task.url);
								}
					
						}else if(task==null){
							AppRecord info=new AppRecord();
							 String[] contents = infoLoader.getPackageDetails(packageName);
							 AppRecord tempInfo=AppHelper.getLocalAppInfo(context, packageName);
							 info.versionCode=tempInfo.versionCode;
							 info.versionName=tempInfo.versionName;
			                    info.detail =  contents[0];
			                    info.size=  Integer.valueOf(contents[1].replace("MB", ""));
			                    info.appName  = tempInfo.appName;
			                    DebugLog.error("tag","is update"+info.appName);
							
					}
				} 
			}
		}
	}
}
