/*
 * Shows the detail screen for one theme or app and drives its main download/install button from
 * the download task kept in the application-wide map, keyed by download URL. onCreate reads the
 * AppInfo extra, binds views, fills the header, starts loading comments and registers a receiver
 * whose broadcasts call refreshProgress. onResume calls refreshDownloadCount and
 * refreshButtonState. A tap on the button goes to onStateClick, which picks the next step from the
 * task's state: create and start a task, pause, resume, retry, install the apk, open the app or
 * open the comment screen. Service requests are Intents carrying a type number and the URL, and
 * each local state change is also written into the shared map so the refresh methods render it.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.AsyncImageLoader;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.CommentPage;
import com.pridelin.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for every clickable view in bindViews; onClick dispatches by
 * view id.
 */
public class AppDetailTheme extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced in onCreate by the detail_info extra; its url is the key used for the shared task
	 * map throughout.
	 */
	AppInfo appInfo = null;
	/**
	 * Installed apps, taken from app.installedMap; refreshButtonState compares its
	 * InstalledAppInfo values with appInfo by package name and version code.
	 */
	Map updateMap;
	boolean firstLoad = true;

	ProgressBar progressBar;
	AsyncImageLoader imageLoader;

	ImageView thumbnail;
	TextView themeName;
	RatingBar ratingScore;
	TextView downloadCount;
	TextView themeSize;
	TextView themeType;
	LinearLayout favoriteLayout;
	LinearLayout shareLayout;
	LinearLayout normalLayout;
	FrameLayout downloadingLayout;
	ImageView stateImage;
	TextView stateText;
	ImageView downloadingStateImage;
	TextView downloadingProgressText;

	LinearLayout commentLayout1;
	LinearLayout commentLayout2;
	LinearLayout commentLayout3;
	RatingBar ratingBar1;
	RatingBar ratingBar2;
	RatingBar ratingBar3;
	TextView userName1;
	TextView userName2;
	TextView userName3;
	TextView releaseTime1;
	TextView releaseTime2;
	TextView releaseTime3;
	TextView commentContent1;
	TextView commentContent2;
	TextView commentContent3;
	TextView viewMore;
	TextView commentTextFlag;
	TextView favoriteText;
	LinearLayout suggestLoading;
	TextView suggestNull;
	RelativeLayout bottomTool;
	TextView taskCount;
	ImageButton managerButton;
	ImageButton searchButton;
	ScrollView scrollView;
	LinearLayout btnDownloading;

	LinearLayout backButton;
	ThumbnailAdapter2 suggestLoader = null;

	MyApplication app;
	/**
	 * Database helper created in onCreate; every persistent read and write on this screen goes
	 * through it.
	 */
	DownloadDatabase downloadTaskManager;
	Activity activity;
	/**
	 * Mirrors the database favorite flag: read in onCreate, flipped together with the label and
	 * the database in onClick.
	 */
	boolean favorited;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	AppDetailTheme$MyReceiver receiver;
	/**
	 * Supplies the session id passed to the comment screens; a null sessionId is sent as an empty
	 * string.
	 */
	CommentPage appSession;
	String themeKey;

	/**
	 * The AppInfo travels as a serializable extra under detail_info, the key onCreate reads back.
	 */
	public static void startDetail(Context context, AppInfo detaileInfo) {
		Intent intent = new Intent();
		intent.putExtra("detail_info", detaileInfo);
		intent.setClass(context, AppDetailTheme.class);
		context.startActivity(intent);
	}

	/**
	 * Asks the download service to start the task with a type 6 request. In wifi-only mode without
	 * wifi it only shows the warning and leaves the task unchanged. After sending, state is set to
	 * 0 and the task is put into the shared map, so the refresh methods show it as running before
	 * any broadcast arrives.
	 */
	private void downloadTask(DownloadTask task) {
		if (AppHelper.isWifiOnly(activity)) {
			if (AppHelper.isWifiEnabled(activity)) {
				Intent intent = new Intent(
						"com.download.services.IDownloadService");
				intent.putExtra("type", 6);
				intent.putExtra("url", task.url);
				activity.startService(intent);
				task.state = 0;
				app.getAppInfoMap().put(task.url, task);
			} else {

				showCellularWarning(task);
			}

		} else {

			Intent intent = new Intent("com.download.services.IDownloadService");
			intent.putExtra("type", 6);
			intent.putExtra("url", task.url);
			activity.startService(intent);
			task.state = 0;
			app.getAppInfoMap().put(task.url, task);
		}
	}

	/**
	 * Same wifi gating and bookkeeping as downloadTask, but sends a type 5 request; onStateClick
	 * uses it for tasks in state 2.
	 */
	private void resumeDownloadTask(DownloadTask task) {
		if (AppHelper.isWifiOnly(activity)) {
			if (AppHelper.isWifiEnabled(activity)) {
				Intent intent = new Intent(
						"com.download.services.IDownloadService");
				intent.putExtra("type", 5);
				intent.putExtra("url", task.url);
				activity.startService(intent);
				task.state = 0;
				app.getAppInfoMap().put(task.url, task);
			} else {

				showCellularWarning(task);
			}
		} else {
			Intent intent = new Intent("com.download.services.IDownloadService");
			intent.putExtra("type", 5);
			intent.putExtra("url", task.url);
			activity.startService(intent);
			task.state = 0;
			app.getAppInfoMap().put(task.url, task);
		}
	}

	/**
	 * Both the main button and the downloading button route here; the action depends only on the
	 * task stored under appInfo.url, or on its absence.
	 */
	private void onStateClick(String option) {
		DownloadTask task = app.getAppInfoMap().get(
				appInfo.url);

		// No task yet: build one from appInfo and start it. With wifi-only mode on and wifi off,
		// only the warning dialog appears.
		if (task == null) {
			if (AppHelper.isWifiOnly(activity)) {
				if (AppHelper.isWifiEnabled(activity)) {
					// A single thread entry, key 0 with value 0, is stored together with the new
					// task record.
					Map threadinfo = new HashMap();
					threadinfo.put(0, (long) 0);
					DownloadTask newTask = new DownloadTask();
					newTask.name = appInfo.name;
					newTask.url = appInfo.url;
					newTask.id = appInfo.id;
					newTask.subtitle = appInfo.subtitle;
					newTask.type = appInfo.type;
					newTask.sizeText = appInfo.size;
					newTask.name = appInfo.name;
					newTask.versionCode = appInfo.versionCode;
					newTask.packageName = appInfo.packageName;
					newTask.typeName = appInfo.typeName;
					newTask.imageUrl = appInfo.imageUrl;
					newTask.rating = appInfo.rating;
					newTask.downloadCount = appInfo.downloadCount;
					// The record is written with whatever state the new task holds at this point,
					// before downloadTask sets it to 0.
					downloadTaskManager.saveThreadDownload(newTask, threadinfo,
							newTask.state);
					downloadTask(newTask);

					// The application is given the new task; refreshDownloadCount then counts it,
					// because downloadTask already put it in the map with state 0.
					app.addDownloadTask(newTask);
					normalLayout.setVisibility(View.GONE);
					downloadingLayout.setVisibility(View.VISIBLE);
					downloadingStateImage
							.setImageResource(R.drawable.ic_pause_appdetail);
					downloadingProgressText
							.setText(AppHelper.formatPercentOfStats(newTask));

					refreshDownloadCount();
				} else {

					showCellularWarning(task);
				}
			} else {
				Map threadinfo = new HashMap();
				threadinfo.put(0, (long) 0);
				DownloadTask newTask = new DownloadTask();
				newTask.name = appInfo.name;
				newTask.url = appInfo.url;
				newTask.id = appInfo.id;
				newTask.subtitle = appInfo.subtitle;
				newTask.type = appInfo.type;
				newTask.sizeText = appInfo.size;
				newTask.name = appInfo.name;
				newTask.versionCode = appInfo.versionCode;
				newTask.packageName = appInfo.packageName;
				newTask.typeName = appInfo.typeName;
				newTask.imageUrl = appInfo.imageUrl;
				newTask.rating = appInfo.rating;
				newTask.downloadCount = appInfo.downloadCount;
				downloadTaskManager.saveThreadDownload(newTask, threadinfo,
						newTask.state);
				downloadTask(newTask);

				app.addDownloadTask(newTask);
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage
						.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText
						.setText(AppHelper.formatPercentOfStats(newTask));

				refreshDownloadCount();
			}
		} else {
			DebugLog.error("devlog", "refreshState bean state=" + task.state);

			// States as refreshButtonState renders them: 0 running with a percentage, 1 install, 2
			// resume, 3 retry, 4 open, installed or comment. State 7 and any other value,
			// including -1 from addFavorite, restart from a fresh task built from appInfo.
			switch (task.state) {
			case 0:
				// downloading: pause it
				cancelDownload(task);
				// The state and the resume label are set right after the service request, without
				// waiting for a broadcast.
				task.state = 2;
				app.getAppInfoMap().put(task.url, task);
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				// The same label is shown for state 2 by refreshProgress and refreshButtonState,
				// so the screen stays consistent after a re-render.
				downloadingProgressText.setText("继续");
				break;
			case 1:
				// The apk path is the task name plus .apk, in dataDirPath when isInstallPhone is
				// true and in appDirPath otherwise; getDownloadCount builds the same path.
				String filePath;
				if (AppHelper.isInstallPhone(activity)) {
					filePath = AppHelper.dataDirPath + task.name + ".apk";
				} else {
					filePath = AppHelper.appDirPath + task.name + ".apk";
				}
				if (FileUtils.exists(filePath)) {
					AppHelper.installApk(activity, filePath);
				} else {
					// A missing file drops both the database record and the map entry, so the next
					// tap takes the task == null branch and downloads again.
					downloadTaskManager.deleteByApkPath(task.url);
					app.getAppInfoMap().remove(task.url);
					Toast.makeText(activity, "安装文件已丢失,请重新下载!",
							Toast.LENGTH_SHORT).show();
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					stateImage
							.setImageResource(R.drawable.ic_download_appdetail);
					stateText.setText("下载");
				}
				break;
			case 2:
				resumeDownloadTask(task);
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText.setText(AppHelper.formatPercentOfStats(task));
				break;
			case 3:
				downloadTask(task);

				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage
						.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText.setText(AppHelper
						.formatPercentOfStats(task));
				break;
			case 4:
				// A comment state of 1 means a tap launches the app, except for type theme, where
				// nothing happens; any other value opens the comment screen.
				if (downloadTaskManager.getCommentState(task.packageName) == 1) {
					// already commented: open the app unless it is a theme
					if (task.type == null || !task.type.equals("theme")) {
						// getLaunchIntentForPackage returns null for a package with no launcher
						// activity or one that is not installed, hence the check.
						Intent intent3 = activity.getPackageManager()
								.getLaunchIntentForPackage(task.packageName);
						if (intent3 != null) {
							activity.startActivity(intent3);
						}
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("serviceid", task.id);
					DebugLog.error("tag", "option is package"
							+ task.packageName);
					intent.putExtra("package_name", task.packageName);

					if (appSession.sessionId != null) {
						intent.putExtra("session_id", appSession.sessionId);
					} else {
						intent.putExtra("session_id", "");
					}
					intent.putExtra("app_name", appInfo.name);
					intent.setClass(this, AppCommitComment.class);
					// Request code 12 marks this request; on return, onResume re-renders the
					// button from the stored state.
					startActivityForResult(intent, 12);
				}

				break;
			// Case 7 repeats the default path: the fresh task is put into the map under the same
			// URL, replacing the old entry there.
			case 7:
				if (AppHelper.isWifiOnly(activity)) {
					if (AppHelper.isWifiEnabled(activity)) {
						Map threadinfo = new HashMap();
						threadinfo.put(0, (long) 0);
						DownloadTask newTask = new DownloadTask();
						newTask.name = appInfo.name;
						newTask.url = appInfo.url;
						newTask.id = appInfo.id;
						newTask.subtitle = appInfo.subtitle;
						newTask.type = appInfo.type;
						newTask.sizeText = appInfo.size;
						newTask.name = appInfo.name;
						newTask.versionCode = appInfo.versionCode;
						newTask.packageName = appInfo.packageName;
						newTask.typeName = appInfo.typeName;
						newTask.imageUrl = appInfo.imageUrl;
						newTask.rating = appInfo.rating;
						newTask.downloadCount = appInfo.downloadCount;
						downloadTaskManager.saveThreadDownload(newTask,
								threadinfo, newTask.state);
						downloadTask(newTask);

						app.addDownloadTask(newTask);
						normalLayout.setVisibility(View.GONE);
						downloadingLayout.setVisibility(View.VISIBLE);
						downloadingStateImage
								.setImageResource(R.drawable.ic_pause_appdetail);
						downloadingProgressText.setText(AppHelper
								.formatPercentOfStats(newTask));

						refreshDownloadCount();
					} else {
						showCellularWarning(task);
					}
				} else {
					Map threadinfo = new HashMap();
					threadinfo.put(0, (long) 0);
					DownloadTask newTask = new DownloadTask();
					newTask.name = appInfo.name;
					newTask.url = appInfo.url;
					newTask.id = appInfo.id;
					newTask.subtitle = appInfo.subtitle;
					newTask.type = appInfo.type;
					newTask.sizeText = appInfo.size;
					newTask.name = appInfo.name;
					newTask.versionCode = appInfo.versionCode;
					newTask.packageName = appInfo.packageName;
					newTask.typeName = appInfo.typeName;
					newTask.imageUrl = appInfo.imageUrl;
					newTask.rating = appInfo.rating;
					newTask.downloadCount = appInfo.downloadCount;
					downloadTaskManager.saveThreadDownload(newTask, threadinfo,
							newTask.state);
					downloadTask(newTask);

					app.addDownloadTask(newTask);
					normalLayout.setVisibility(View.GONE);
					downloadingLayout.setVisibility(View.VISIBLE);
					downloadingStateImage
							.setImageResource(R.drawable.ic_pause_appdetail);
					downloadingProgressText.setText(AppHelper
							.formatPercentOfStats(newTask));

					refreshDownloadCount();
				}
				break;
			default:
				if (AppHelper.isWifiOnly(activity)) {
					if (AppHelper.isWifiEnabled(activity)) {
						Map threadinfo = new HashMap();
						threadinfo.put(0, (long) 0);
						DownloadTask newTask = new DownloadTask();
						newTask.name = appInfo.name;
						newTask.url = appInfo.url;
						newTask.id = appInfo.id;
						newTask.subtitle = appInfo.subtitle;
						newTask.type = appInfo.type;
						newTask.sizeText = appInfo.size;
						newTask.name = appInfo.name;
						newTask.versionCode = appInfo.versionCode;
						newTask.packageName = appInfo.packageName;
						newTask.typeName = appInfo.typeName;
						newTask.imageUrl = appInfo.imageUrl;
						newTask.rating = appInfo.rating;
						newTask.downloadCount = appInfo.downloadCount;
						downloadTaskManager.saveThreadDownload(newTask,
								threadinfo, newTask.state);
						downloadTask(newTask);

						app.addDownloadTask(newTask);
						normalLayout.setVisibility(View.GONE);
						downloadingLayout.setVisibility(View.VISIBLE);
						downloadingStateImage
								.setImageResource(R.drawable.ic_pause_appdetail);
						downloadingProgressText.setText(AppHelper
								.formatPercentOfStats(newTask));

						refreshDownloadCount();
					} else {
						showCellularWarning(task);
					}
				} else {
					Map threadinfo = new HashMap();
					threadinfo.put(0, (long) 0);
					DownloadTask newTask = new DownloadTask();
					newTask.name = appInfo.name;
					newTask.url = appInfo.url;
					newTask.id = appInfo.id;
					newTask.subtitle = appInfo.subtitle;
					newTask.type = appInfo.type;
					newTask.sizeText = appInfo.size;
					newTask.name = appInfo.name;
					newTask.versionCode = appInfo.versionCode;
					newTask.packageName = appInfo.packageName;
					newTask.typeName = appInfo.typeName;
					newTask.imageUrl = appInfo.imageUrl;
					newTask.rating = appInfo.rating;
					newTask.downloadCount = appInfo.downloadCount;
					downloadTaskManager.saveThreadDownload(newTask, threadinfo,
							newTask.state);
					downloadTask(newTask);

					app.addDownloadTask(newTask);
					normalLayout.setVisibility(View.GONE);
					downloadingLayout.setVisibility(View.VISIBLE);
					downloadingStateImage
							.setImageResource(R.drawable.ic_pause_appdetail);
					downloadingProgressText.setText(AppHelper
							.formatPercentOfStats(newTask));

					refreshDownloadCount();
				}
				break;

			}
		}
	}

	/**
	 * Shown whenever wifi-only mode is on and wifi is off, in place of any service request.
	 */
	protected void showCellularWarning(DownloadTask task) {
		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle("温馨提示").setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。")
				.setPositiveButton("确定", new DismissDialogListener(this))
				.create();
		alert.show();
	}

	/**
	 * A count of 3, for example, shows the badge with "3" and the action-bar manager icon; a count
	 * of 0 hides the badge and uses the plain icon.
	 */
	public void refreshDownloadCount() {
		int count = getDownloadCount();
		if (count == 0) {
			taskCount.setVisibility(View.GONE);
			managerButton.setImageResource(R.drawable.ic_downloadmanager);
		} else {
			taskCount.setVisibility(View.VISIBLE);
			taskCount.setText(String.valueOf(count));
			managerButton
					.setImageResource(R.drawable.ic_downloadmanger_actionbar);
		}
	}

	/**
	 * Called by the receiver for broadcasts matching appInfo.url; a URL not in the map does
	 * nothing. The bar's max is fixed at 100 and its value is percentOfStats. The layout is then
	 * chosen by state, as in refreshButtonState. State 3 also shows a failure toast for every
	 * broadcast that arrives in that state, and states outside 0–4 leave the layout unchanged.
	 */
	public void refreshProgress(String url) {

		DownloadTask task = app.getAppInfoMap().get(url);
		if (task != null) {
			progressBar.setMax(100);
			progressBar.setProgress(AppHelper.percentOfStats(task));
			downloadingProgressText.setText(AppHelper
					.formatPercentOfStats(task));

			switch (task.state) {
			case 0:

				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage
						.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText.setText(AppHelper
						.formatPercentOfStats(task));

				break;
			case 2:
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("继续");

				break;
			case 1:

				normalLayout.setVisibility(View.VISIBLE);
				downloadingLayout.setVisibility(View.GONE);
				stateImage.setImageResource(R.drawable.ic_install_appdetail);
				stateText.setText("安装");

				break;
			case 3:
				Toast.makeText(activity, task.name + " 下载失败!",
						Toast.LENGTH_SHORT).show();
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("重试");

				break;
			case 4:
				// Comment state 1 shows launch, or installed for themes; otherwise the comment
				// prompt is shown.
				boolean result = downloadTaskManager.getCommentState(task.packageName) == 1;
				if (result) {
					if ("theme".equals(task.type)) {
						normalLayout.setVisibility(View.VISIBLE);
						downloadingLayout.setVisibility(View.GONE);
						normalLayout
								.setBackgroundResource(R.drawable.btn_installed_detail);
						stateImage
								.setImageResource(R.drawable.ic_installed_appdetail);
						stateText.setText("已安装");
					} else {

						normalLayout.setVisibility(View.VISIBLE);
						downloadingLayout.setVisibility(View.GONE);
						stateImage.setImageResource(R.drawable.ic_open_appdetail);
						stateText.setText("启动");
					}
				} else {
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					stateImage
							.setImageResource(R.drawable.ic_comment_appdetail);
					stateText.setText("评价");
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Looks up the shared task map by download URL; null means this app has no task.
	 */
	public DownloadTask getDownloadTask(String url) {
		return app.getAppInfoMap().get(url);
	}

	/**
	 * Re-renders the button from the stored task. With no task the download label shows. Unknown
	 * states, including -1 from addFavorite, fall to the installed-apps check in default.
	 */
	public void refreshButtonState() {

		if (getDownloadTask(appInfo.url) == null) {
			normalLayout.setVisibility(View.VISIBLE);
			downloadingLayout.setVisibility(View.GONE);
			stateImage.setImageResource(R.drawable.ic_download_appdetail);
			stateText.setText("下载");
		} else {
			DownloadTask task = getDownloadTask(appInfo.url);
			progressBar.setMax(100);
			progressBar.setProgress(AppHelper.percentOfStats(task));
			switch (task.state) {
			case 0:

				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage
						.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText.setText(AppHelper
						.formatPercentOfStats(task));

				break;
			case 2:

				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("继续");

				break;
			case 1:

				normalLayout.setVisibility(View.VISIBLE);
				downloadingLayout.setVisibility(View.GONE);
				stateImage.setImageResource(R.drawable.ic_install_appdetail);
				stateText.setText("安装");
				break;
			case 3:
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downloadingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("重试");

				break;
			case 4:
				boolean result = downloadTaskManager
						.getCommentState(task.packageName) == 1;
				if (result) {
					if ("theme".equals(task.type)) {
						normalLayout.setVisibility(View.VISIBLE);
						downloadingLayout.setVisibility(View.GONE);
						normalLayout
								.setBackgroundResource(R.drawable.btn_installed_detail);
						stateImage
								.setImageResource(R.drawable.ic_installed_appdetail);
						stateText.setText("已安装");
					} else {

						normalLayout.setVisibility(View.VISIBLE);
						downloadingLayout.setVisibility(View.GONE);
						stateImage.setImageResource(R.drawable.ic_open_appdetail);
						stateText.setText("启动");
					}
				} else {
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					stateImage
							.setImageResource(R.drawable.ic_comment_appdetail);
					stateText.setText("评价");
				}
				break;
			default:
				// Only refilled when null; onCreate already sets it from app.installedMap.
				if (updateMap == null) {
					updateMap = app.installedMap;
				}
				Iterator intEntries = updateMap.entrySet().iterator();
				Map.Entry entryq = null;
				// Each entry that does not match resets the button to download. The first entry
				// whose packageName equals appInfo's sets the final label and stops the loop.
				// Example: appInfo.versionCode 12 against an installed 10 shows update; 10 against
				// 10 shows installed for a theme and launch otherwise. An empty map leaves the
				// button as it was.
				while (intEntries.hasNext()) {
					entryq = (Map.Entry) intEntries.next();
					if (appInfo.packageName.equals(((InstalledAppInfo) entryq.getValue()).packageName)) {
						if (appInfo.versionCode > ((InstalledAppInfo) entryq.getValue()).versionCode) {
							normalLayout.setVisibility(View.VISIBLE);
							downloadingLayout.setVisibility(View.GONE);
							normalLayout
									.setBackgroundResource(R.drawable.btn_update_detail);
							stateImage
									.setImageResource(R.drawable.ic_update_appdetail);
							stateText.setText("更新");
						} else {
							if (appInfo.type.equals("theme")) {
								normalLayout.setVisibility(View.VISIBLE);
								downloadingLayout.setVisibility(View.GONE);
								normalLayout
										.setBackgroundResource(R.drawable.btn_installed_detail);
								stateImage
										.setImageResource(R.drawable.ic_installed_appdetail);
								stateText.setText("已安装");
							} else {

								normalLayout.setVisibility(View.VISIBLE);
								downloadingLayout.setVisibility(View.GONE);
								stateImage.setImageResource(R.drawable.ic_open_appdetail);
								stateText.setText("启动");
							}
						}
						break;

					} else {
						normalLayout.setVisibility(View.VISIBLE);
						downloadingLayout.setVisibility(View.GONE);
						stateImage.setImageResource(R.drawable.ic_download_appdetail);
						stateText.setText("下载");
					}
				}
				break;
			}
		}
	}

	/**
	 * Counts tasks in states 0, 2 and 3, plus state-1 tasks whose apk still exists at the path
	 * onStateClick uses. Example: tasks in states 0, 2, 1 with its file, 1 without it, and 4 give
	 * 3. Each state-1 task costs one file-existence check.
	 */
	public int getDownloadCount() {
		Map appInfoMap = app.getAppInfoMap();
		List list = new ArrayList();
		List list2 = new ArrayList();
		Iterator intEntries = appInfoMap.values().iterator();
		DownloadTask bean;
		while (intEntries.hasNext()) {
			bean = (DownloadTask) intEntries.next();
			if (bean.state == 2
					|| bean.state == 3
					|| bean.state == 0) {
				list.add(bean);
			} else {
				if (bean.state == 1) {
					boolean isSDCardExit = false;
					String filePath;
					if (AppHelper.isInstallPhone(activity)) {
						filePath = AppHelper.dataDirPath + bean.name + ".apk";
					} else {
						filePath = AppHelper.appDirPath + bean.name + ".apk";
					}
					if (FileUtils.exists(filePath)) {
						isSDCardExit = true;
					} else {
						isSDCardExit = false;
					}
					if (isSDCardExit) {
						list2.add(bean);
					}
				}
			}

		}

		return list.size() + list2.size();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		case R.id.manager:
			AppDownLoadManager.start2(activity);
			break;
		case R.id.serach:
			AppSearch.start(activity);
			break;
		// Label and flag flip before the database call: a press on a favorite removes it,
		// otherwise it adds it.
		case R.id.favorite_layout:
			if (favorited) {
				favoriteText.setText("收藏");
				favorited = false;
				removeFavorite();
			} else {
				favoriteText.setText("已收藏");
				favorited = true;
				addFavorite();
			}
			break;
		case R.id.btn_downloading:
			onStateClick("btn_downloading");
			break;

		case R.id.normal_layout:
			onStateClick("normal_layout");
			break;

		case R.id.share_layout:
			String title = appInfo.name;

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);

			// Path segment by type: software and game each have their own, and every other type,
			// themes included, gets the third. The shared text is the name, two spaces, then the
			// link built from that segment, appInfo.id and .htm.
			String path = "";
			if(appInfo.type.equals("software")){
				path = "ruanjian/";
			}else if(appInfo.type.equals("game")){
				path = "youxi/";
			}else{
				path = "zhuti/";
			}
			String localpath = new StringBuilder("http://m.appstore.example/").append(path).append(appInfo.id).append(".htm").toString();
			intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(String.valueOf(title)).append("  ").append(localpath).toString());
			// If starting the chooser throws, a toast reports that no sharing app was found
			// instead of crashing the screen.
			try {
				startActivity(Intent.createChooser(intent, "更多分享"));
			} catch (Exception e) {
				Toast.makeText(this, "没有找到分享软件!", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.view_more:
			AppComment.start(this, appSession, appInfo, appInfo.rating,
					appInfo.name, appInfo.packageName);
			break;

		default:
			break;
		}
	}

	/**
	 * appInfo must be set before loadDetail fills the bound views, and bindViews must run before
	 * loadDetail and the favorite label. The receiver is registered last, so broadcasts reach a
	 * screen whose views already exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_theme_detail);
		activity = this;
		imageLoader = new AsyncImageLoader(activity);
		app = MyApplication.getInstance();
		downloadTaskManager = new DownloadDatabase(this);

		appInfo = new AppInfo();
		if (getIntent() != null) {
			appInfo = (AppInfo) getIntent().getSerializableExtra("detail_info");
			DebugLog.error("devlog", "mInfo serverid=" + appInfo.id);

		}
		updateMap = app.installedMap;
		bindViews();
		loadDetail();
		// isFavoriteApp returning 1 marks the app as favorite; any other value leaves it unmarked.
		favorited = downloadTaskManager
				.isFavoriteApp(appInfo.id) == 1;
		if (favorited) {
			favoriteText.setText("已收藏");
		} else {
			favoriteText.setText("收藏");
		}
		receiver = new AppDetailTheme$MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.download.activities.Download");
		activity.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; without it the system reports a leaked receiver
		// that still points at the finished activity.
		activity.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Re-renders the badge and the button each time the screen returns, e.g. after the download
	 * manager or comment screen changed task states.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshDownloadCount();
		refreshButtonState();
	}

	/**
	 * Reads the stored comment session id into themeKey, fills the header views from appInfo, then
	 * starts CommentLoadTask. From API 11 it goes on THREAD_POOL_EXECUTOR, so it runs in parallel
	 * rather than queueing behind other AsyncTasks on the default serial executor; older versions
	 * use execute.
	 */
	private void loadDetail() {
		themeKey=downloadTaskManager.getCommentSessionId(appInfo.id);
		loadThumbnail();
		themeName.setText(appInfo.name);
		themeSize.setText(appInfo.size);
		downloadCount.setText(appInfo.downloadCount + "次下载");
		ratingScore.setRating(Float.valueOf(appInfo.rating));
		themeType.setText(appInfo.typeName);
		CommentLoadTask task = new CommentLoadTask(this);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}
	}

	/**
	 * Sends a type 3 request for the URL; the caller updates the task state and layout itself.
	 */
	private void cancelDownload(DownloadTask task) {
		Intent intent = new Intent("com.download.services.IDownloadService");
		intent.putExtra("type", 3);
		intent.putExtra("url", task.url);
		activity.startService(intent);
	}

	/**
	 * Must run after setContentView. It looks up every view and wires the back, favorite, share,
	 * main-button, downloading, view-more, manager and search views to onClick.
	 */
	private void bindViews() {
		thumbnail = (ImageView) findViewById(R.id.theme_thumbnail);
		themeName = (TextView) findViewById(R.id.theme_name);
		ratingScore = (RatingBar) findViewById(R.id.ratingBar_score);
		downloadCount = (TextView) findViewById(R.id.download_count);
		themeSize = (TextView) findViewById(R.id.theme_size);
		themeType = (TextView) findViewById(R.id.theme_type);
		favoriteLayout = (LinearLayout) findViewById(R.id.favorite_layout);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		normalLayout = (LinearLayout) findViewById(R.id.normal_layout);
		downloadingLayout = (FrameLayout) findViewById(R.id.downloading_layout);
		btnDownloading = (LinearLayout)findViewById(R.id.btn_downloading);
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		favoriteLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		normalLayout.setOnClickListener(this);
		btnDownloading.setOnClickListener(this);

		stateImage = (ImageView) findViewById(R.id.state_image);
		stateText = (TextView) findViewById(R.id.state_text);

		progressBar = (ProgressBar) findViewById(R.id.downloading_progressBar);
		downloadingStateImage = (ImageView) findViewById(R.id.downing_state_image);
		downloadingProgressText = (TextView) findViewById(R.id.downing_progress_text);
		commentTextFlag = (TextView) findViewById(R.id.comment_text_flag);

		commentLayout1 = (LinearLayout) findViewById(R.id.comment_layout_1);
		commentLayout2 = (LinearLayout) findViewById(R.id.comment_layout_2);
		commentLayout3 = (LinearLayout) findViewById(R.id.comment_layout_3);

		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar_score_1);
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar_score_2);
		ratingBar3 = (RatingBar) findViewById(R.id.ratingBar_score_3);

		userName1 = (TextView) findViewById(R.id.user_name_1);
		userName2 = (TextView) findViewById(R.id.user_name_2);
		userName3 = (TextView) findViewById(R.id.user_name_3);

		releaseTime1 = (TextView) findViewById(R.id.release_time_1);
		releaseTime2 = (TextView) findViewById(R.id.release_time_2);
		releaseTime3 = (TextView) findViewById(R.id.release_time_3);

		commentContent1 = (TextView) findViewById(R.id.comment_content_1);
		commentContent2 = (TextView) findViewById(R.id.comment_content_2);
		commentContent3 = (TextView) findViewById(R.id.comment_content_3);

		viewMore = (TextView) findViewById(R.id.view_more);
		viewMore.setOnClickListener(this);

		favoriteText = (TextView) findViewById(R.id.favorite_text);

		suggestLoading = (LinearLayout) findViewById(R.id.suggest_loading);
		suggestNull = (TextView) findViewById(R.id.suggest_null);

		bottomTool = (RelativeLayout) findViewById(R.id.bottom_tool);
		scrollView = (ScrollView) findViewById(R.id.scrollview_layout);
		taskCount = (TextView) findViewById(R.id.task_count);
		managerButton = (ImageButton) findViewById(R.id.manager);
		searchButton = (ImageButton) findViewById(R.id.serach);
		managerButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

	}

	/**
	 * For an app not yet in the database, it first stores a task record with state -1 and gives it
	 * to the application, then saves the favorite. getDownloadCount ignores state -1, and
	 * refreshButtonState sends it to its installed-apps check.
	 */
	private void addFavorite() {
		if (!downloadTaskManager.isAppExist(appInfo)) {
			DownloadTask task = new DownloadTask();
			task.name = appInfo.name;
			task.url = appInfo.url;
			task.id = appInfo.id;
			task.subtitle = appInfo.subtitle;
			task.type = appInfo.type;
			task.sizeText = appInfo.size;
			task.name = appInfo.name;
			task.versionCode = appInfo.versionCode;
			task.packageName = appInfo.packageName;
			task.state = -1;
			downloadTaskManager.saveDownload(task, task.state);
			app.addDownloadTask(task);
			downloadTaskManager.saveFavoriteApp(appInfo);
		} else {
			downloadTaskManager.saveFavoriteApp(appInfo);
		}

	}

	private void removeFavorite() {
		downloadTaskManager.unfavoriteApp(appInfo.id);
	}

	/**
	 * A drawable returned at once is shown; otherwise the default picture is set, and the
	 * FadeInImageListener built with this activity is handed to the loader.
	 */
	private void loadThumbnail() {
		Drawable cacheDrawable = imageLoader.loadDrawable(appInfo.imageUrl,
				new FadeInImageListener(this), true);
		if (cacheDrawable != null) {
			thumbnail.setImageDrawable(cacheDrawable);
		} else {
			thumbnail.setImageResource(R.drawable.pic_default_appdetail);
		}
	}
}
