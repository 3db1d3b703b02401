/*
 * Drives the single button of one update row, choosing an action from the download task stored
 * under the app's URL in the application's task map. Three cases build a new DownloadTask from the
 * AppInfo: no task, a task in state 7, or a state that has no case of its own. That path saves the
 * task in the download store, starts it, puts the row into its downloading look and hands the task
 * to the application. State 0 pauses; states 2 and 3 continue; state 1 installs the apk or forgets
 * a lost one. Every path that starts a download first checks that external storage is mounted.
 */
package com.pridelin.market.activity;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;
import com.pridelin.market.model.AppInfo;

import java.util.HashMap;
import java.util.Map;

class UpdateStartClickListener implements android.view.View.OnClickListener {

    /**
     * Views of the row this listener was bound to; each click updates them in place.
     */
    private final UpdateItemViewHolder views;
    /**
     * App shown in the row. Its url is the key for the task map, and it supplies a new task's
     * fields.
     */
    private final AppInfo info;
    final UpdateListAdapter owner;

    UpdateStartClickListener(UpdateListAdapter updatelistadapter, AppInfo appinfo, UpdateItemViewHolder updateitemviewholder) {
        owner = updatelistadapter;
        info = appinfo;
        views = updateitemviewholder;
    }

    /**
     * The task is looked up again on each click, so the branch follows whatever state the task
     * holds at that moment.
     */
    public void onClick(View view) {
        DownloadTask task = owner.update.app.getAppInfoMap().get(info.url);
        if (task == null) {
        	// No task yet: start a new download, honouring the wifi-only setting
        	if (AppHelper.isWifiOnly(owner.update.activity)) {
				if (AppHelper.isWifiEnabled(owner.update.activity)) {
					// If external storage is not mounted, the click ends with a toast asking for
					// an SD card, before any task is created.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(owner.update.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// A one-entry map, key 0 to 0L, is saved together with the new task by
					// saveThreadDownload.
					Map<Integer, Long> map = new HashMap<Integer, Long>();
					map.put(Integer.valueOf(0), Long.valueOf(0L));
					// Copies the app's identity, version, size text, download count, checksum,
					// signature, description and update time. State 0 is the value that case 0
					// below handles.
					DownloadTask task1 = new DownloadTask();
					task1.packageName = info.packageName;
					task1.url = info.url;
					task1.id = info.id;
					task1.name = info.name;
					task1.iconUrl = info.iconUrl;
					task1.versionName = info.versionName;
					task1.versionCode = info.versionCode;
					task1.sizeText = info.size;
					task1.downloadCount = info.downloadCount;
					task1.md5 = info.md5;
					task1.signature = info.signature;
					task1.description = info.description;
					task1.updateTime = info.updateTime;
					task1.state = 0;
					// The task is stored before startDownload is called and before the row
					// changes.
					owner.update.downloadStore.saveThreadDownload(task1, map, task1.state);
					owner.startDownload(task1);
					// The row takes its downloading look: progress bar at zero, pause icon,
					// percentage text, update image hidden.
					views.downloadProgress.setProgress(0.0F);
					views.downloadingLayout.setVisibility(View.VISIBLE);
					views.downloadStateImage
							.setImageResource(R.drawable.ic_pause);
					views.updateStateText
							.setText(AppHelper.formatPercentOfStats(task));
					views.updateImage.setVisibility(View.GONE);
					// The task is handed to the application last, after the row is updated.
					owner.update.app.addDownloadTask(task1);
				} else {
					owner.showMobileDataWarning(task);
				}
			} else {
				// Without wifi-only, any network may be used; the storage check and the task
				// creation match the branch above.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(owner.update.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Map<Integer, Long> map = new HashMap<Integer, Long>();
				map.put(Integer.valueOf(0), Long.valueOf(0L));
				DownloadTask task1 = new DownloadTask();
				task1.packageName = info.packageName;
				task1.url = info.url;
				task1.id = info.id;
				task1.name = info.name;
				task1.iconUrl = info.iconUrl;
				task1.versionName = info.versionName;
				task1.versionCode = info.versionCode;
				task1.sizeText = info.size;
				task1.downloadCount = info.downloadCount;
				task1.md5 = info.md5;
				task1.signature = info.signature;
				task1.description = info.description;
				task1.updateTime = info.updateTime;
				task1.state = 0;
				owner.update.downloadStore.saveThreadDownload(task1, map, task1.state);
				owner.startDownload(task1);
				views.downloadProgress.setProgress(0.0F);
				views.downloadingLayout.setVisibility(View.VISIBLE);
				views.downloadStateImage.setImageResource(R.drawable.ic_pause);
				views.updateStateText.setText(AppHelper
						.formatPercentOfStats(task));
				views.updateImage.setVisibility(View.GONE);
				owner.update.app.addDownloadTask(task1);
			}
        } else {
            // Act on the current state of the existing task
            switch (task.state) {
            // State 0 has its progress saved and is paused, then stored back as state 2 under the
            // same URL, so the next click takes the state 2 case.
            case 0:
                // saveProgress sees the task while its state is still 0; state 2 is set only after
                // cancelDownload.
                owner.update.saveProgress(task);
                owner.cancelDownload(task);
                task.state = 2;
                owner.update.app.getAppInfoMap().put(task.url, task);
                
                // Paused look: the downloading layout stays visible with the continue icon and the
                // continue label, and the update image is hidden.
                views.downloadingLayout.setVisibility(View.VISIBLE);
                views.downloadStateImage.setImageResource(R.drawable.ic_continue);
                views.updateStateText.setText("继续");
                views.updateImage.setVisibility(View.GONE);
                break;
            // State 2 goes to owner.resumeDownload and state 3 below goes to owner.startDownload.
            // Both need mounted storage first.
            case 2:
                // The toast and early return leave state 2 and the row unchanged, so the click can
                // be repeated once storage is mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(owner.update.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                	// The row shows the pause icon and percentage before resumeDownload is called
                	// on the existing task.
                	views.downloadingLayout.setVisibility(View.VISIBLE);
                	views.downloadStateImage.setImageResource(R.drawable.ic_pause);
                    views.updateStateText.setText(AppHelper.formatPercentOfStats(task));
                    views.updateImage.setVisibility(View.GONE);
                    
                    owner.resumeDownload(task);
                }
                break;
            case 3:
                // Same storage check as state 2; when storage is missing, the row is left as it
                // was.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(owner.update.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                	// State 3 passes the existing task object to startDownload rather than
                	// building a new one.
                	views.downloadingLayout.setVisibility(View.VISIBLE);
                	views.downloadStateImage.setImageResource(R.drawable.ic_pause);
                    views.updateStateText.setText(AppHelper.formatPercentOfStats(task));
                    views.updateImage.setVisibility(View.GONE);
                    
                    owner.startDownload(task);
                }
                break;
            // State 1 expects a finished apk named after the app name. It sits in the phone or SD
            // card directory, depending on the install-location setting.
            case 1:
            	// The directory comes from the install-location setting: dataDirPath for phone
            	// install, appDirPath otherwise.
            	String apkPath = null;
            	if (AppHelper.isInstallPhone(owner.update.activity)) {
					// For example, an app named Foo gives dataDirPath +
					// "Foo.apk".
					apkPath = AppHelper.dataDirPath + task.name + ".apk";
				} else {
					apkPath = AppHelper.appDirPath + task.name + ".apk";
				}
                // The file check decides between installing the apk and forgetting the task.
                if (FileUtils.exists(apkPath)) {
                    // On success the task stays in the map in state 1, so a later click offers
                    // install again.
                    AppHelper.installApk(owner.update.activity, apkPath);
                } else {
                    // The downloaded apk is gone: drop the task and ask for a new download
                    owner.update.downloadStore.deleteByApkPath(task.url);
                    // The task goes from both the database and the map (by URL), so the
                    // next click finds no task and starts a new download.
                    owner.update.app.getAppInfoMap().remove(task.url);
                    
                    // After the task is forgotten, the row shows the pause icon with a download
                    // label.
                    views.downloadingLayout.setVisibility(View.VISIBLE);
                    views.downloadStateImage.setImageResource(R.drawable.ic_pause);
                    views.updateStateText.setText("下载");
                    views.updateImage.setVisibility(View.GONE);
                    
                    Toast.makeText(owner.update.activity, "安装文件已丢失,请重新下载!", Toast.LENGTH_SHORT).show();
                }
                break;
            // States without a case of their own come here. They start a new task from the
            // AppInfo, as the no-task path does, with the same wifi-only and storage checks.
            default:
                if (AppHelper.isWifiOnly(owner.update.activity)) {
					if (AppHelper.isWifiEnabled(owner.update.activity)) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Toast.makeText(owner.update.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// The same one-entry map, key 0 to 0L, is saved with the new task.
						Map<Integer, Long> map = new HashMap<Integer, Long>();
						map.put(Integer.valueOf(0), Long.valueOf(0L));
						DownloadTask task1 = new DownloadTask();
						task1.packageName = info.packageName;
						task1.url = info.url;
						task1.id = info.id;
						task1.name = info.name;
						task1.iconUrl = info.iconUrl;
						task1.versionName = info.versionName;
						task1.versionCode = info.versionCode;
						task1.sizeText = info.size;
						task1.downloadCount = info.downloadCount;
						task1.md5 = info.md5;
						task1.signature = info.signature;
						task1.description = info.description;
						task1.updateTime = info.updateTime;
						owner.update.downloadStore.saveThreadDownload(task1, map, task1.state);
						owner.startDownload(task1);
						views.downloadProgress.setProgress(0.0F);
						views.downloadingLayout.setVisibility(View.VISIBLE);
						views.downloadStateImage
								.setImageResource(R.drawable.ic_pause);
						views.updateStateText
								.setText(AppHelper.formatPercentOfStats(task));
						views.updateImage.setVisibility(View.GONE);
						owner.update.app.addDownloadTask(task1);
	            		// After the task is handed over, the manage activity is refreshed as well,
	            		// which the no-task path does not do.
	            		owner.update.refreshManageActivity();
					} else {
						// Wifi-only is on and wifi is off: the warning is shown for the existing
						// task, and nothing is restarted.
						owner.showMobileDataWarning(task);
					}
				} else {
					// Without wifi-only, mounted storage is the only check before the new task
					// starts.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(owner.update.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					Map<Integer, Long> map = new HashMap<Integer, Long>();
					map.put(Integer.valueOf(0), Long.valueOf(0L));
					DownloadTask task1 = new DownloadTask();
					task1.packageName = info.packageName;
					task1.url = info.url;
					task1.id = info.id;
					task1.name = info.name;
					task1.iconUrl = info.iconUrl;
					task1.versionName = info.versionName;
					task1.versionCode = info.versionCode;
					task1.sizeText = info.size;
					task1.downloadCount = info.downloadCount;
					task1.md5 = info.md5;
					task1.signature = info.signature;
					task1.description = info.description;
					task1.updateTime = info.updateTime;
					owner.update.downloadStore.saveThreadDownload(task1, map, task1.state);
					owner.startDownload(task1);
					views.downloadProgress.setProgress(0.0F);
					views.downloadingLayout.setVisibility(View.VISIBLE);
					views.downloadStateImage.setImageResource(R.drawable.ic_pause);
					views.updateStateText.setText(AppHelper
							.formatPercentOfStats(task));
					views.updateImage.setVisibility(View.GONE);
					owner.update.app.addDownloadTask(task1);
            		// The manage activity is refreshed on this branch as well.
            		owner.update.refreshManageActivity();
				}
                break;
            // State 7 is what UpgradeIgnoreClickListener gives an ignored update; a click here
            // downloads it again through a fresh task in state 0.
            case 7:
				// Wifi-only with wifi enabled starts the download; with wifi off, the warning is
				// shown instead.
				if (AppHelper.isWifiOnly(owner.update.activity)) {
					if (AppHelper.isWifiEnabled(owner.update.activity)) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Toast.makeText(owner.update.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						Map<Integer, Long> map = new HashMap<Integer, Long>();
						map.put(Integer.valueOf(0), Long.valueOf(0L));
						DownloadTask task1 = new DownloadTask();
						task1.packageName = info.packageName;
						task1.url = info.url;
						task1.id = info.id;
						task1.name = info.name;
						task1.iconUrl = info.iconUrl;
						task1.versionName = info.versionName;
						task1.versionCode = info.versionCode;
						task1.sizeText = info.size;
						task1.downloadCount = info.downloadCount;
						task1.md5 = info.md5;
						task1.signature = info.signature;
						task1.description = info.description;
						task1.updateTime = info.updateTime;
						task1.state = 0;
						// The task is stored, started and added to the application in the same
						// order as on the no-task path.
						owner.update.downloadStore.saveThreadDownload(task1, map, task1.state);
						owner.startDownload(task1);
						views.downloadProgress.setProgress(0.0F);
						views.downloadingLayout.setVisibility(View.VISIBLE);
						views.downloadStateImage
								.setImageResource(R.drawable.ic_pause);
						views.updateStateText
								.setText(AppHelper.formatPercentOfStats(task));
						views.updateImage.setVisibility(View.GONE);
						owner.update.app.addDownloadTask(task1);
					} else {
						owner.showMobileDataWarning(task);
					}
				} else {
					// Without wifi-only, only mounted storage is required.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(owner.update.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					Map<Integer, Long> map = new HashMap<Integer, Long>();
					map.put(Integer.valueOf(0), Long.valueOf(0L));
					DownloadTask task1 = new DownloadTask();
					task1.packageName = info.packageName;
					task1.url = info.url;
					task1.id = info.id;
					task1.name = info.name;
					task1.iconUrl = info.iconUrl;
					task1.versionName = info.versionName;
					task1.versionCode = info.versionCode;
					task1.sizeText = info.size;
					task1.downloadCount = info.downloadCount;
					task1.md5 = info.md5;
					task1.signature = info.signature;
					task1.description = info.description;
					task1.updateTime = info.updateTime;
					task1.state = 0;
					owner.update.downloadStore.saveThreadDownload(task1, map, task1.state);
					owner.startDownload(task1);
					views.downloadProgress.setProgress(0.0F);
					views.downloadingLayout.setVisibility(View.VISIBLE);
					views.downloadStateImage
							.setImageResource(R.drawable.ic_pause);
					views.updateStateText.setText(AppHelper
							.formatPercentOfStats(task));
					views.updateImage.setVisibility(View.GONE);
					owner.update.app.addDownloadTask(task1);
            		// This branch refreshes the manage activity; the wifi-only branch of state 7
            		// does not.
            		owner.update.refreshManageActivity();
				}
                break;
            }
        }
    }
}
