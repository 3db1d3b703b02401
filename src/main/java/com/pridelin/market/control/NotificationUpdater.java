/*
 * Builds and posts a status-bar notification for one download task, using the task id as the
 * notification id. Paused, failed and finished tasks get a plain notification with a state label,
 * and other states get a progress layout filled to the task's percentage. Tapping a finished
 * task's notification opens the package installer for its apk, and the notification is cancelled
 * instead when the apk or its file is missing.
 */
package com.pridelin.market.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pridelin.market.R;
import com.pridelin.market.download.DownloadTask;

import java.io.File;

class NotificationUpdater implements Runnable {
	private final DownloadTask task;
	private final Context context;
	/**
	 * Stored unchanged as the notification's when timestamp.
	 */
	private final long when;
	
	NotificationUpdater(DownloadTask task, Context context, long when) {
		this.task = task;
		this.context = context;
		this.when = when;
	}
	
	@Override
	public void run() {
		int notifyCode;
		try {
			// The id must parse as an int, for example "42" gives notification 42; a non-numeric
			// or null id ends run without posting anything.
			notifyCode = Integer.valueOf(task.id);
		} catch (Exception e) {
			return;
		}
		
		Intent intentManage = new Intent();
		
		
		NotificationManager notMgr = 
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String stats = "";
		if (task.state == 3) {
			stats = "下载失败";
		} else if (task.state == 1) {
			stats = "下载完成";
		} else if (task.state == 2){
			stats = "暂停";
		} else {
			// Any state other than 1, 2 or 3 shows the percent text.
			stats = AppHelper.formatPercentOfStats(task);
		}
		
		intentManage.setAction("manage");
		PendingIntent contentIntent = null;
		// Finished downloads open the package installer on tap. Every other state broadcasts
		// "manage", with the id as request code and FLAG_UPDATE_CURRENT, so each task keeps its
		// own PendingIntent. If the apk is not reported as downloaded, the notification is
		// cancelled.
		if (task.state == 1) {
			if (AppHelper.isApkDownloaded(context, task.name)) {
				File file = null;
				// The apk is looked for under the task name plus .apk, in the data directory when
				// the app is installed on the phone and otherwise in the app directory.
				if (AppHelper.isInstallPhone(context)) {
					file = new File(AppHelper.dataDirPath, task.name + ".apk");
				} else {
					file = new File(AppHelper.appDirPath, task.name + ".apk");
				}
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					Intent intentInstall = new Intent(Intent.ACTION_VIEW);
					intentInstall.setDataAndType(uri, "application/vnd.android.package-archive");
					Intent intentInstallFix = new Intent();
					intentInstallFix.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
					intentInstallFix.setDataAndType(uri, "application/vnd.android.package-archive");
					// The explicit installer component is used when it resolves on this device.
					// Otherwise, or if building that PendingIntent throws, the plain ACTION_VIEW
					// intent is used.
					try {
						contentIntent = PendingIntent.getActivity(context, 0,
								intentInstallFix.resolveActivity(context.getPackageManager()) != null
										? intentInstallFix : intentInstall, 0);
					} catch (Exception e) {
						contentIntent = PendingIntent.getActivity(context, 0, intentInstall, 0);
					}
				} else {
					NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(notifyCode);
					// Toast needs a Looper on the calling thread, so run has to execute on such a
					// thread, for example the main thread, whenever this branch can be reached.
					Toast.makeText(context, "安装文件已丢失", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				notMgr.cancel(notifyCode);
				return;
			}
		} else {
			contentIntent = PendingIntent.getBroadcast(context,
					notifyCode, intentManage, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		Notification notify = new Notification();
		notify.contentIntent = contentIntent;
		notify.tickerText = task.name;
		notify.icon = android.R.drawable.stat_sys_download;
		notify.when = when;
		if (task.state == 1 
				|| task.state == 3
				|| task.state == 2) {
			notify.icon = android.R.drawable.stat_sys_download_done;
			AppHelper.setLatestEventInfo(notify, context, task.name, stats, contentIntent);
			notMgr.notify(notifyCode, notify);
		} else {
			// Progress states use a custom view with a 0 to 100 bar, and tapping it broadcasts the
			// manage intent.
			RemoteViews view = new RemoteViews(context.getPackageName(),
					R.layout.statusbar_progress);
			view.setTextViewText(R.id.statusbar_name, task.name);
			view.setTextViewText(R.id.statubar_progresstxt, stats);
			view.setProgressBar(R.id.statubar_progress, 100, AppHelper.percentOfStats(task), false);
			view.setImageViewResource(R.id.statubar_img, android.R.drawable.stat_sys_download);
			notify.contentView = view;
		}
		
		try {			
			notMgr.notify(notifyCode, notify);
		} catch (Exception e) {

		}
	}
}
