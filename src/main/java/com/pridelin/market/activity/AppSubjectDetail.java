/*
 * Shows the detail page for one app, reached from a subject listing: the header fields plus a
 * single action button whose label and click behaviour follow the app's DownloadTask in the
 * application-wide map keyed by download URL. Clicks route through onClick into onDownloadClick,
 * which sends commands to the download service as startService intents carrying a "type" extra and
 * updates that shared map. The service's broadcasts return through AppSubjectDetail$MyReceiver
 * into refreshState, while refreshButtons rebuilds the same controls on every resume. initViews
 * must run before any refresh method, and the receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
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

import com.pridelin.image.ImageLoader;
import com.pridelin.bitmapfun.util.ImageFetcher;
import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.model.CommentPage;
import com.pridelin.market.model.SubjectInfo;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.ThumbnailLinearLayout2;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;
import com.pridelin.market.util.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppSubjectDetail extends BaseActivity implements View.OnClickListener {

	/**
	 * Passes the SubjectInfo as the serializable extra "detail_info", which onCreate reads back
	 * into detailInfo.
	 */
	public static void start(Context context, SubjectInfo detail_info) {
		Intent intent = new Intent();
		intent.putExtra("detail_info", detail_info);
		intent.setClass(context, AppSubjectDetail.class);
		context.startActivity(intent);
	}
	/**
	 * True after the description box was last given the fixed app_content_up_text_height, false
	 * after it was last set to wrap its content; starts false.
	 */
	boolean expanded = false;
	/**
	 * The app being shown. Its url is the key into app.getAppInfoMap() and the value the receiver
	 * compares broadcasts against.
	 */
	AppInfo info = null;
	SubjectInfo detailInfo = null;
	ImageLoader imageLoader;
	DownloadDatabase downloadHelper;
	MyApplication app;
	/**
	 * Installed-app records (AppRecord values) taken from app.installedMap; the default branch of
	 * refreshButtons scans them by package name.
	 */
	Map downloadBeans;
	Activity activity;
	ImageView appIcon;
	TextView appName, appVersion, appSize, downloadCount;
	LinearLayout normalLayout, btnDownloading;
	ImageView stateImage, downingStateImage;
	TextView stateText, downloadingProgressText;
	ProgressBar downloadingProgressBar;
	FrameLayout downloadingLayout;
	LinearLayout shareLayout, favoriteLayout;
	RatingBar ratingBarScore;
	TextView favoriteText;
	MyTextView appContentLong;
	ThumbnailAdapter contentListener = null;
	/**
	 * The description toggles in onClick act only when this is greater than 4.
	 */
	int contentLineCount;
	LinearLayout contentLayout;
	ImageView btnExpandDetail;

	LinearLayout suggestLoading;
	CommentPage session;
	String cachedInfo;
	// 评论
	TextView commentTextFlag;
	LinearLayout commentLayout1, commentLayout2, commentLayout3;
	RatingBar ratingBarScore1, ratingBarScore2, ratingBarScore3;
	TextView userName1, userName2, userName3, releaseTime1, releaseTime2,
			releaseTime3, commentContent1, commentContent2, commentContent3;
	TextView viewMore, suggestNull;
	// 截图预览
	ThumbnailLinearLayout2 screenShotLayout;
	ImageFetcher bitmapFetcher;

	TextView taskCount;
	ImageButton searchButton, managerButton;
	LinearLayout backButton;

	RelativeLayout bottomTool;

	ScrollView scrollView;
	boolean needsLoad = true;
	/**
	 * Flipped on each favorite click before the database write; it starts false.
	 */
	boolean favorited;
	AppSubjectDetail$MyReceiver downloadReceiver;
	
	Handler handler = new DetailHandler(this);
	
	/**
	 * When the wifi-only setting is on and wifi is off, this only shows the warning dialog and
	 * leaves bean.state untouched. Callers test for state 0 afterwards to learn whether the
	 * command was really sent. Otherwise it sends type 6 for the bean's URL, marks it 0 and stores
	 * it in the shared map so refreshState and countTasks treat it as active.
	 */
	private void startDownload(final DownloadTask bean) {
		Intent service = null;
		if (AppHelper.isWifiOnly(activity)) {
			if (AppHelper.isWifiEnabled(activity)) {
				service = new Intent("com.download.services.IDownloadService");
				service.putExtra("type", 6);
				service.putExtra("url", bean.url);
				activity.startService(service);
				bean.state = 0;
				app.getAppInfoMap().put(bean.url, bean);
			} else {
				showDataWarning(bean);
			}
		} else {
			service = new Intent("com.download.services.IDownloadService");
			service.putExtra("type", 6);
			service.putExtra("url", bean.url);
			activity.startService(service);
			bean.state = 0;
			app.getAppInfoMap().put(bean.url, bean);
		}
	}
	/**
	 * Same gating and bookkeeping as startDownload, but sends type 5; it is used to resume a task
	 * in state 2.
	 */
	private void startUpdate(final DownloadTask bean) {
		Intent service = null;
		if (AppHelper.isWifiOnly(activity)) {
			if (AppHelper.isWifiEnabled(activity)) {
				service = new Intent("com.download.services.IDownloadService");
				service.putExtra("type", 5);
				service.putExtra("url", bean.url);
				activity.startService(service);
				bean.state = 0;
				app.getAppInfoMap().put(bean.url, bean);
			} else {
				showDataWarning(bean);
			}
		} else {
			service = new Intent("com.download.services.IDownloadService");
			service.putExtra("type", 5);
			service.putExtra("url", bean.url);
			activity.startService(service);
			bean.state = 0;
			app.getAppInfoMap().put(bean.url, bean);
		}
	}
	/**
	 * Looks up the task for the shown app's URL. With no task it creates, persists and starts a
	 * new one; otherwise it acts on the task's current state, so the same button pauses, resumes,
	 * retries, installs, opens or rates.
	 */
	private void onDownloadClick(String view_id) {
		DebugLog.error("tag", "AppSubRefreshstate");
		final DownloadTask bean = app.getAppInfoMap().get(
				info.url);
		// No task yet: the new task is built from info and goes through the same steps as the
		// state 7 and default branches below.
		if (bean == null) {
			// create a new downloadApkTask
			if (AppHelper.isWifiOnly(activity)) {
				if (AppHelper.isWifiEnabled(activity)) {
					// Every path that writes a download first requires external storage to be
					// mounted, and only toasts if it is not.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(activity, "请插入可用SD卡!",
								Toast.LENGTH_SHORT).show();
					} else {
						// saveThreadDownload receives a map holding the single entry 0 → 0L
						// alongside the new task.
						Map<Integer, Long> map = new HashMap<Integer, Long>();
						map.put(0, 0l);
						DownloadTask bean1 = new DownloadTask();
						bean1.name = info.name;
						bean1.url = info.url;
						bean1.id = info.id;
						bean1.iconUrl = info.iconUrl;
						bean1.type = info.type;
						bean1.sizeText = info.size;
						bean1.versionName = info.versionName;
						bean1.versionCode = info.versionCode;
						bean1.packageName = info.packageName;
						bean1.updateTime = info.updateTime;
						bean1.description = info.description;
						bean1.rating = info.rating;
						bean1.downloadCount = info.downloadCount;
						// The record is saved before startDownload sets state 0, so it carries
						// whatever state a fresh DownloadTask has.
						downloadHelper.saveThreadDownload(bean1, map,
								bean1.state);
						
						startDownload(bean1);
						// startDownload has already placed bean1 in the shared map under info.url;
						// addDownloadTask then registers it with the application as well.
						app.addDownloadTask(bean1);
						normalLayout.setVisibility(View.GONE);
						downloadingLayout.setVisibility(View.VISIBLE);
						downingStateImage
								.setImageResource(R.drawable.ic_pause_appdetail);
						downloadingProgressText.setText(AppHelper
								.formatPercentOfStats(bean1));
						// Refreshes the badge so it includes the newly added active task.
						refreshTaskCount();
					}
				} else {
					showDataWarning(bean);
				}
			} else {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(activity, "请插入可用SD卡!", Toast.LENGTH_SHORT)
							.show();
				} else {
					Map<Integer, Long> map = new HashMap<Integer, Long>();
					map.put(0, 0l);
					DownloadTask bean1 = new DownloadTask();
					bean1.name = info.name;
					bean1.url = info.url;
					bean1.id = info.id;
					bean1.iconUrl = info.iconUrl;
					bean1.type = info.type;
					bean1.sizeText = info.size;
					bean1.versionName = info.versionName;
					bean1.versionCode = info.versionCode;
					bean1.packageName = info.packageName;
					bean1.updateTime = info.updateTime;
					bean1.description = info.description;
					bean1.rating = info.rating;
					bean1.downloadCount = info.downloadCount;
					downloadHelper.saveThreadDownload(bean1, map,
							bean1.state);
					startDownload(bean1);
					app.addDownloadTask(bean1);
					normalLayout.setVisibility(View.GONE);
					downloadingLayout.setVisibility(View.VISIBLE);
					downingStateImage
							.setImageResource(R.drawable.ic_pause_appdetail);
					downloadingProgressText.setText(AppHelper
							.formatPercentOfStats(bean1));
					refreshTaskCount();
				}
			}
		} else {
			switch (bean.state) {
			// Sends type 3 through cancelDownload, then marks the task 2 locally so the next click
			// takes the resume branch, and shows the "继续" (continue) label with the download icon.
			case 0: // 正在下载
				cancelDownload(bean);
				bean.state = 2;
				app.getAppInfoMap().put(bean.url, bean);
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("继续");
				break;
			case 1: // 安装
				String path;
				// The APK path depends on isInstallPhone: dataDirPath or appDirPath, plus the task
				// name and ".apk". For example, a name "Foo" off the phone gives appDirPath +
				// "Foo.apk"; countTasks uses the same rule.
				if(AppHelper.isInstallPhone(activity)){
					 path = AppHelper.dataDirPath + bean.name + ".apk";
				}else{
					path = AppHelper.appDirPath + bean.name + ".apk";
				}
				if (FileUtils.exists(path)) {
					AppHelper.installApk(activity, path);
				} else {
					// With the file gone, both the database row and the map entry are removed, so
					// the next click takes the no-task branch and starts a fresh download.
					downloadHelper.deleteByApkPath(bean.url);
					app.getAppInfoMap().remove(bean.url);
					Toast.makeText(activity, "安装文件已丢失,请重新下载!",
							Toast.LENGTH_SHORT).show();
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					stateImage
							.setImageResource(R.drawable.ic_download_appdetail);
					stateText.setText("下载");
				}
				break;
			case 2: // 暂停点击继续下载
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(activity, "请插入可用SD卡!", Toast.LENGTH_SHORT)
							.show();
				} else {
					// State was 2 on entry, so it is 0 here only if startUpdate actually sent the
					// resume. When wifi-only blocked it, the layout is left alone.
					startUpdate(bean);
					if (bean.state != 0) {
						break;
					}
					normalLayout.setVisibility(View.GONE);
					downloadingLayout.setVisibility(View.VISIBLE);
					downingStateImage
							.setImageResource(R.drawable.ic_pause_appdetail);
					downloadingProgressText.setText(AppHelper
							.formatPercentOfStats(bean));
				}
				break;
			case 3: // 重试
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(activity, "请插入可用SD卡!", Toast.LENGTH_SHORT)
							.show();
				} else {
					// State was 3 on entry, so reaching 0 means startDownload sent the command;
					// otherwise the retry label stays.
					startDownload(bean);
					if (bean.state != 0) {
						break;
					}
					normalLayout.setVisibility(View.GONE);
					downloadingLayout.setVisibility(View.VISIBLE);
					downingStateImage
							.setImageResource(R.drawable.ic_pause_appdetail);
					downloadingProgressText.setText(AppHelper
							.formatPercentOfStats(bean));
				}
				break;
			// Builds a new task from info exactly like the no-task branch; startDownload stores it
			// under the same URL, replacing the existing map entry.
			case 7:
				if (AppHelper.isWifiOnly(activity)) {
					if (AppHelper.isWifiEnabled(activity)) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Toast.makeText(activity, "请插入可用SD卡!",
									Toast.LENGTH_SHORT).show();
						} else {
							Map<Integer, Long> map = new HashMap<Integer, Long>();
							map.put(0, 0l);
							DownloadTask bean1 = new DownloadTask();
							bean1.name = info.name;
							bean1.url = info.url;
							bean1.id = info.id;
							bean1.iconUrl = info.iconUrl;
							bean1.type = info.type;
							bean1.sizeText = info.size;
							bean1.versionName = info.versionName;
							bean1.versionCode = info.versionCode;
							bean1.packageName = info.packageName;
							bean1.updateTime = info.updateTime;
							bean1.description = info.description;
							bean1.rating = info.rating;
							bean1.downloadCount = info.downloadCount;
							downloadHelper.saveThreadDownload(bean1,
									map, bean1.state);
							startDownload(bean1);
							app.addDownloadTask(bean1);
							normalLayout.setVisibility(View.GONE);
							downloadingLayout.setVisibility(View.VISIBLE);
							downingStateImage
									.setImageResource(R.drawable.ic_pause_appdetail);
							downloadingProgressText.setText(AppHelper
									.formatPercentOfStats(bean1));
							refreshTaskCount();
						}
					} else {
						showDataWarning(bean);
					}
				} else {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(activity, "请插入可用SD卡!",
								Toast.LENGTH_SHORT).show();
					} else {
						Map<Integer, Long> map = new HashMap<Integer, Long>();
						map.put(0, 0l);
						DownloadTask bean1 = new DownloadTask();
						bean1.name = info.name;
						bean1.url = info.url;
						bean1.id = info.id;
						bean1.iconUrl = info.iconUrl;
						bean1.type = info.type;
						bean1.sizeText = info.size;
						bean1.versionName = info.versionName;
						bean1.versionCode = info.versionCode;
						bean1.packageName = info.packageName;
						bean1.updateTime = info.updateTime;
						bean1.description = info.description;
						bean1.rating = info.rating;
						bean1.downloadCount = info.downloadCount;
						downloadHelper.saveThreadDownload(bean1, map,
								bean1.state);
						startDownload(bean1);
						app.addDownloadTask(bean1);
						normalLayout.setVisibility(View.GONE);
						downloadingLayout.setVisibility(View.VISIBLE);
						downingStateImage
								.setImageResource(R.drawable.ic_pause_appdetail);
						downloadingProgressText.setText(AppHelper
								.formatPercentOfStats(bean1));
						refreshTaskCount();
					}
				}
				break;
			// When getCommentState returns 1, this opens the installed package through its launch
			// intent, with no action for type "theme" and nothing done when no launch intent
			// exists. Any other value opens AppCommitComment for a result with request code 12.
			case 4:
				boolean hasComment = downloadHelper
						.getCommentState(bean.packageName) == 1;
				if (hasComment) {
					if (bean.type == null) {
						PackageManager packageManager = activity
								.getPackageManager();
						Intent intent = packageManager
								.getLaunchIntentForPackage(bean.packageName);
						DebugLog.error("appdebug", "bean.packageName="
								+ bean.packageName);
						if (intent != null) {
							activity.startActivity(intent);
						}
					} else if (!bean.type.equals("theme")) {
						PackageManager packageManager = activity
								.getPackageManager();
						Intent intent = packageManager
								.getLaunchIntentForPackage(bean.packageName);
						if (intent != null) {
							activity.startActivity(intent);
						}
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("serviceid", bean.id);
					// A null session id is sent as an empty string, so the comment screen always
					// receives the extra.
					if (session.sessionId != null) {
						intent.putExtra("session_id", session.sessionId);
					} else {
						intent.putExtra("session_id", "");
					}
					intent.putExtra("app_name", info.name);
					intent.setClass(this, AppCommitComment.class);
					startActivityForResult(intent, 12);
					break;
				}
				break;
			// Any other state, including the -1 written by toggleFavorite, starts a new download
			// built from info, as in case 7.
			default:
				if (AppHelper.isWifiOnly(activity)) {
					if (AppHelper.isWifiEnabled(activity)) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Toast.makeText(activity, "请插入可用SD卡!",
									Toast.LENGTH_SHORT).show();
						} else {
							Map<Integer, Long> map = new HashMap<Integer, Long>();
							map.put(0, 0l);
							DownloadTask bean1 = new DownloadTask();
							bean1.name = info.name;
							bean1.url = info.url;
							bean1.id = info.id;
							bean1.iconUrl = info.iconUrl;
							bean1.type = info.type;
							bean1.sizeText = info.size;
							bean1.versionName = info.versionName;
							bean1.versionCode = info.versionCode;
							bean1.packageName = info.packageName;
							bean1.updateTime = info.updateTime;
							bean1.description = info.description;
							bean1.rating = info.rating;
							bean1.downloadCount = info.downloadCount;
							downloadHelper.saveThreadDownload(bean1,
									map, bean1.state);
							startDownload(bean1);
							app.addDownloadTask(bean1);
							normalLayout.setVisibility(View.GONE);
							downloadingLayout.setVisibility(View.VISIBLE);
							downingStateImage
									.setImageResource(R.drawable.ic_pause_appdetail);
							downloadingProgressText.setText(AppHelper
									.formatPercentOfStats(bean1));
							refreshTaskCount();
						}
					} else {
						showDataWarning(bean);
					}
				} else {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(activity, "请插入可用SD卡!",
								Toast.LENGTH_SHORT).show();
					} else {
						Map<Integer, Long> map = new HashMap<Integer, Long>();
						map.put(0, 0l);
						DownloadTask bean1 = new DownloadTask();
						bean1.name = info.name;
						bean1.url = info.url;
						bean1.id = info.id;
						bean1.iconUrl = info.iconUrl;
						bean1.type = info.type;
						bean1.sizeText = info.size;
						bean1.versionName = info.versionName;
						bean1.versionCode = info.versionCode;
						bean1.packageName = info.packageName;
						bean1.updateTime = info.updateTime;
						bean1.description = info.description;
						bean1.rating = info.rating;
						bean1.downloadCount = info.downloadCount;
						downloadHelper.saveThreadDownload(bean1, map,
								bean1.state);
						startDownload(bean1);
						app.addDownloadTask(bean1);
						normalLayout.setVisibility(View.GONE);
						downloadingLayout.setVisibility(View.VISIBLE);
						downingStateImage
								.setImageResource(R.drawable.ic_pause_appdetail);
						downloadingProgressText.setText(AppHelper
								.formatPercentOfStats(bean1));
						refreshTaskCount();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Reads the cached comment session id for info.id, fills the header, then starts
	 * DetailLoadTask on the detail JSON URL and CommentsTask. Both tasks hold this activity.
	 */
	final void loadDetail() {
		cachedInfo = downloadHelper.getCommentSessionId(info.id);
		loadAppIcon();
		appName.setText(info.name);
		appSize.setText(info.size);
		if (info.rating != null) {
			appVersion.setText("V" + info.versionName);
		} else {
			appVersion.setText("V1.0.1");
		}
		if (info.rating != null) {
			// A null rating shows zero stars instead of being converted.
			ratingBarScore.setRating(Float.valueOf(info.rating));
		} else {
			ratingBarScore.setRating(0.0F);
		}
		// A null download count is shown as "0次下载".
		if (info.downloadCount != null) {
			downloadCount.setText(info.downloadCount + "次下载");
		} else {
			downloadCount.setText(String.valueOf(0) + "次下载");
		}
		// info.type is concatenated into the pattern and info.id replaces %s; for example, type
		// "game" and id "123" end in "/detail/game/123.json".
		String detailUrl = String.format(
				"http://setup.appstore.example/appdownload/detail/"
						+ info.type + "/%s.json", info.id);
		DebugLog.error("appdebug", "mInfo.serverid=" + info.id);
		DetailLoadTask detailTask = new DetailLoadTask(this);
		// From API 11 the default AsyncTask executor is serial, so THREAD_POOL_EXECUTOR lets the
		// detail and comment loads run at the same time.
		if (Build.VERSION.SDK_INT >= 11) {
			detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { detailUrl });
		} else {
			detailTask.execute(new String[] { detailUrl });
		}
		CommentsTask extraTask = new CommentsTask(this);
		if (Build.VERSION.SDK_INT >= 11) {
			extraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] {});
		} else {
			extraTask.execute(new String[] {});
		}
	}
	
	/**
	 * Sends type 3 for the bean's URL but leaves its state unchanged; the caller sets the new
	 * state itself.
	 */
	private void cancelDownload(DownloadTask bean) {
		Intent service = new Intent("com.download.services.IDownloadService");
		service.putExtra("type", 3);
		service.putExtra("url", bean.url);
		activity.startService(service);
	}
	/**
	 * Binds every view field and registers this activity as the click listener for the interactive
	 * ones. The refresh methods dereference these fields, so this must run first.
	 */
	private void initViews() {
		DebugLog.error("tag", "tree kksjilasjfklasf;j;aklfja------------");
		appIcon = (ImageView) findViewById(R.id.app_icon);
		appName = (TextView) findViewById(R.id.app_name);
		downloadCount = (TextView) findViewById(R.id.download_count);
		appSize = (TextView) findViewById(R.id.app_size);
		appVersion = (TextView) findViewById(R.id.app_version);
		ratingBarScore = (RatingBar) findViewById(R.id.ratingBar_score);

		favoriteLayout = (LinearLayout) findViewById(R.id.favorite_layout);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		normalLayout = (LinearLayout) findViewById(R.id.normal_layout);
		downloadingLayout = (FrameLayout) findViewById(R.id.downloading_layout);
		btnDownloading = (LinearLayout) findViewById(R.id.btn_downloading);

		favoriteLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		normalLayout.setOnClickListener(this);
		btnDownloading.setOnClickListener(this);

		stateImage = (ImageView) findViewById(R.id.state_image);
		stateText = (TextView) findViewById(R.id.state_text);
		downloadingProgressBar = (ProgressBar) findViewById(R.id.downloading_progressBar);
		downingStateImage = (ImageView) findViewById(R.id.downing_state_image);
		downloadingProgressText = (TextView) findViewById(R.id.downing_progress_text);
		appContentLong = (MyTextView) findViewById(R.id.app_content_long);
		// Scrolling movement lets the clamped description box scroll its text inside the fixed
		// height.
		appContentLong.setMovementMethod(ScrollingMovementMethod.getInstance());
		appContentLong.setOnClickListener(this);
		contentListener = new ThumbnailAdapter(this);
		contentLayout = (LinearLayout) findViewById(R.id.app_content_layout);
		btnExpandDetail = (ImageView) findViewById(R.id.btn_expand_detail);
		btnExpandDetail.setOnClickListener(this);
		// 截图预览
		screenShotLayout = (ThumbnailLinearLayout2) findViewById(R.id.srceen_shot_layout);
		// 评论
		commentTextFlag = (TextView) findViewById(R.id.comment_text_flag);
		commentLayout1 = (LinearLayout) findViewById(R.id.comment_layout_1);
		commentLayout2 = (LinearLayout) findViewById(R.id.comment_layout_2);
		commentLayout3 = (LinearLayout) findViewById(R.id.comment_layout_3);
		ratingBarScore1 = (RatingBar) findViewById(R.id.ratingBar_score_1);
		ratingBarScore2 = (RatingBar) findViewById(R.id.ratingBar_score_2);
		ratingBarScore3 = (RatingBar) findViewById(R.id.ratingBar_score_3);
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
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		managerButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}
	/**
	 * If the app has no task record yet, this creates one with state -1 in the task database and
	 * the shared map, then records the favorite. A -1 task is not counted by countTasks, and a
	 * download click on it takes the default branch.
	 */
	private void toggleFavorite() {
		if (!downloadHelper.isAppExist(info)) {
			DownloadTask bean = new DownloadTask();
			bean.name = info.name;
			bean.url = info.url;
			bean.id = info.id;
			bean.iconUrl = info.iconUrl;
			bean.type = info.type;
			bean.sizeText = info.size;
			bean.versionName = info.versionName;
			bean.versionCode = info.versionCode;
			bean.packageName = info.packageName;
			bean.state = -1;

			// insert task to task db
			downloadHelper.saveDownload(bean, bean.state);
			app.addDownloadTask(bean);
			
			// insert task to favorite db
			downloadHelper.saveFavoriteApp(info);
		} else {
			downloadHelper.saveFavoriteApp(info);
		}
	}
	/**
	 * Removes only the favorite record; any task row created by toggleFavorite stays.
	 */
	private void removeFavorite() {
		downloadHelper.unfavoriteApp(info.id);
	}
	private void loadAppIcon() {
		imageLoader.loadImage(info.iconUrl, appIcon);
	}
	/**
	 * Hides the badge and shows the plain manager icon when countTasks is 0; otherwise shows the
	 * number and the alternate icon.
	 */
	public void refreshTaskCount() {
		int count = countTasks();
		if (count == 0) {
			taskCount.setVisibility(View.GONE);
			managerButton
					.setImageResource(R.drawable.ic_downloadmanager);
		} else {
			taskCount.setVisibility(View.VISIBLE);
			taskCount.setText(String.valueOf(count));
			managerButton
					.setImageResource(R.drawable.ic_downloadmanger_actionbar);
		}
	}
	/**
	 * Shows a one-button notice that the data-saving mode allows this download only on wifi; no
	 * download is started from here.
	 */
	protected void showDataWarning(final DownloadTask bean) {
		AlertDialog dlg = new AlertDialog.Builder(activity)
		.setTitle("温馨提示")
		.setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。")
		.setPositiveButton("确定",
				new DismissDialogListener5(this))
		.create();
		dlg.show();
	}
	/**
	 * Called by the receiver for the shown URL; with no task in the map it does nothing. The
	 * progress bar max is 100, so percentOfStats is read as a percentage. States outside 0–4 leave
	 * the layouts as they are.
	 */
	public void refreshState(String downloadUrl) {
		DownloadTask bean = 
			app.getAppInfoMap().get(downloadUrl);
		if(bean != null) {
			downloadingProgressBar.setMax(100);
			downloadingProgressBar.setProgress(AppHelper
					.percentOfStats(bean));
			downloadingProgressText.setText(AppHelper
					.formatPercentOfStats(bean));
			switch (bean.state) {
			case 0: // 正在下载
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downingStateImage
						.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText.setText(AppHelper
						.formatPercentOfStats(bean));
				break;
			case 1: // 安装
				normalLayout.setVisibility(View.VISIBLE);
				downloadingLayout.setVisibility(View.GONE);
				stateImage.setImageResource(R.drawable.ic_install_appdetail);
				stateText.setText("安装");
				break;
			case 2: // 暂停点击继续下载
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("继续");
				break;
			// The failure toast appears on every refresh that finds state 3, not just the first.
			case 3: // 重试
				Toast.makeText(activity, bean.name + " 下载失败!",
						Toast.LENGTH_SHORT).show();
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				downingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("重试");
				break;
			// Installed app: a comment state of 1 shows "启动" (open), or "已安装" (installed) for
			// themes; any other comment state shows "评价" (rate).
			case 4:
				boolean hasComment = downloadHelper
						.getCommentState(bean.packageName) == 1;
				if (hasComment) {
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					if ("theme".equals(bean.type)) {
						normalLayout.setBackgroundResource(R.drawable.btn_installed_detail);
						stateImage.setImageResource(R.drawable.ic_installed_appdetail);
						stateText.setText("已安装");
					} else {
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
			}
		}
	}
	public DownloadTask getDownloadBean(String downloadUrl) {
		DownloadTask bean = app.getAppInfoMap().get(
				downloadUrl);
		return bean;
	}
	/**
	 * Rebuilds the action button from scratch. With no task it shows the download button. States
	 * 0–4 mirror refreshState and also reset the button background, and any other state falls back
	 * to comparing against installed records.
	 */
	public void refreshButtons() {
		if (getDownloadBean(info.url) == null) {
			// show download button
			normalLayout.setVisibility(View.VISIBLE);
			downloadingLayout.setVisibility(View.GONE);
			stateImage.setImageResource(R.drawable.ic_download_appdetail);
			stateText.setText("下载");
		} else {
			DownloadTask bean = getDownloadBean(info.url);
			downloadingProgressBar.setMax(100);
			downloadingProgressBar.setProgress(AppHelper
					.percentOfStats(bean));
			switch (bean.state) {
			case 0: // ing
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
				downingStateImage
						.setImageResource(R.drawable.ic_pause_appdetail);
				downloadingProgressText.setText(AppHelper
						.formatPercentOfStats(bean));
				break;
			case 1: // install
				normalLayout.setVisibility(View.VISIBLE);
				downloadingLayout.setVisibility(View.GONE);
				normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
				stateImage.setImageResource(R.drawable.ic_install_appdetail);
				stateText.setText("安装");
				break;
			case 2: // pause
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
				downingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("继续");
				break;
			case 3: // failed
				normalLayout.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
				downingStateImage
						.setImageResource(R.drawable.ic_download_appdetail);
				downloadingProgressText.setText("重试");
				break;
			case 4:
				boolean hasComment = downloadHelper
						.getCommentState(bean.packageName) == 1;
				if (hasComment) {
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					if ("theme".equals(bean.type)) {
						normalLayout.setBackgroundResource(R.drawable.btn_installed_detail);
						stateImage.setImageResource(R.drawable.ic_installed_appdetail);
						stateText.setText("已安装");
					} else {
						normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
						stateImage.setImageResource(R.drawable.ic_open_appdetail);
						stateText.setText("启动");
					}
				} else {
					normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
					normalLayout.setVisibility(View.VISIBLE);
					downloadingLayout.setVisibility(View.GONE);
					stateImage
							.setImageResource(R.drawable.ic_comment_appdetail);
					stateText.setText("评价");
				}
				break;
			// Reached for states such as -1. Each non-matching installed record sets the download
			// button, and the first record with the same package name overrides it and exits the
			// loop. For example, server versionCode 12 against installed 10 shows "更新" (update),
			// and equal or lower shows installed or open.
			default:
				// Reloads the installed map if the field was cleared, so the scan below always has
				// a map to iterate.
				if (downloadBeans == null) {
					downloadBeans = app.installedMap;
				}
				Iterator apkit = downloadBeans.entrySet().iterator();
				while (apkit.hasNext()) {
					Map.Entry pairs = (Map.Entry) apkit.next();
					final AppRecord tbean = (AppRecord) pairs.getValue();
					if (info.packageName.equals(tbean.packageName)) {
						if (info.versionCode > tbean.versionCode) {
	
								normalLayout.setVisibility(View.VISIBLE);
								downloadingLayout.setVisibility(View.GONE);
								normalLayout
										.setBackgroundResource(R.drawable.btn_update_detail);
								stateImage
										.setImageResource(R.drawable.ic_update_appdetail);
								stateText.setText("更新");
						} else {
							if (info.type.equals("theme")) {
								normalLayout.setVisibility(View.VISIBLE);
								downloadingLayout.setVisibility(View.GONE);
								normalLayout.setBackgroundResource(R.drawable.btn_installed_detail);
								stateImage
										.setImageResource(R.drawable.ic_installed_appdetail);
								stateText.setText("已安装");
								
							} else {
								normalLayout.setVisibility(View.VISIBLE);
								downloadingLayout.setVisibility(View.GONE);
								normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
								stateImage
										.setImageResource(R.drawable.ic_open_appdetail);
								stateText.setText("启动");
								
							}
						}
						// This break leaves the while loop, not the switch, so the matching
						// record's button is the final one.
						break;
					} else {
						normalLayout.setVisibility(View.VISIBLE);
						downloadingLayout.setVisibility(View.GONE);
						normalLayout.setBackgroundResource(R.drawable.btn_download_detail);
						stateImage.setImageResource(R.drawable.ic_download_appdetail);
						stateText.setText("下载");
					}
				}
				break;
			}
		}
	}
	/**
	 * Counts tasks in states 0, 2 and 3, plus tasks in state 1 whose APK file still exists; every
	 * other state is ignored. For example, one downloading, one paused and one finished whose file
	 * was deleted gives 2.
	 */
	public int countTasks() {
		Map taskMap = 
			app.getAppInfoMap();
		DownloadTask bean;
		int totalTasks = 0;
		List activeTasks = new ArrayList();
		List completedTasks = new ArrayList();

		Iterator it = taskMap.values().iterator();
		while (it.hasNext()) {
			bean = (DownloadTask) it.next();
			if (bean.state == 2 
					|| bean.state == 3
					|| bean.state == 0) {
				activeTasks.add(bean);
			} else if (bean.state == 1) {
				
				String path;
				if(AppHelper.isInstallPhone(activity)){
					 path = AppHelper.dataDirPath + bean.name + ".apk";
				}else{
					path = AppHelper.appDirPath + bean.name + ".apk";
				}
				if(FileUtils.exists(path)) {
					completedTasks.add(bean);
				}
			}
		}
		totalTasks = activeTasks.size() + completedTasks.size();
		return totalTasks;
	}
	/**
	 * The manager, search and view-more actions finish this screen after launching the next one,
	 * so back does not return here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.manager:
			AppDownLoadManager.start2(activity);
			finish();
			break;
		case R.id.serach:
			AppSearch.start(activity);
			finish();
			break;
		// The label and flag flip before the database call, so the UI changes even if the write
		// has no effect.
		case R.id.favorite_layout:
			if (favorited) {
				favoriteText.setText("收藏");
				favorited = false;
				removeFavorite();
			} else {
				favoriteText.setText("已收藏");
				favorited = true;
				toggleFavorite();
			}
			break;
		case R.id.normal_layout:
			onDownloadClick("normal_layout");
			break;
		case R.id.btn_downloading:
			onDownloadClick("btn_downloading");
			break;
		// The shared text is the app name plus a mobile page URL whose path segment depends on
		// type ("software", "game", anything else) and ends in the id plus ".htm".
		case R.id.share_layout: {
			String tt = info.name;
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("text/plain");
			it.putExtra(Intent.EXTRA_SUBJECT, tt);
			String strType = "";
			if (info.type.equals("software")) {
				strType = "ruanjian/";
			} else if (info.type.equals("game")) {
				strType = "youxi/";
			} else {
				strType = "zhuti/";
			}
			String detailurl = "http://m.appstore.example/" + strType 
					+ info.id + ".htm";
			System.out.println("tree this is:" + "type:" + info.type
					+ "id:");
			it.putExtra(Intent.EXTRA_TEXT, tt + "  " + detailurl);

			// Any exception from starting the chooser is caught and reported with a toast rather
			// than crashing the screen.
			try {
				startActivity(Intent.createChooser(it, "更多分享"));
			} catch (Exception e) {
				Toast.makeText(this, "没有找到分享软件!", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		// Only descriptions longer than 4 lines toggle. Each press alternates between wrap-content
		// and the fixed app_content_up_text_height, keeps the same side padding and swaps the
		// arrow icon.
		case R.id.app_content_long:
			if (contentLineCount > 4) {
				if (expanded) {
					appContentLong.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					contentLayout.setLayoutParams(layoutParams);
					contentLayout
							.setPadding(
									(int) getResources().getDimension(
											R.dimen.app_content_left),
									0,
									(int) getResources().getDimension(
											R.dimen.app_content_right), 0);
					btnExpandDetail.setImageResource(R.drawable.btn_up_appdetail);
					expanded = false;
				} else {
					appContentLong.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(
									R.dimen.app_content_up_text_height));
					contentLayout.setLayoutParams(layoutParams);
					contentLayout
							.setPadding(
									(int) getResources().getDimension(
											R.dimen.app_content_left),
									0,
									(int) getResources().getDimension(
											R.dimen.app_content_right), 0);
					btnExpandDetail.setImageResource(R.drawable.btn_down_appdetail);
					expanded = true;
				}
			}
			break;
		// Same toggle as tapping the description text, so either control flips the same expanded
		// flag.
		case R.id.btn_expand_detail:
			if (contentLineCount > 4) {
				if (expanded) {
					appContentLong.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					contentLayout.setLayoutParams(layoutParams);
					contentLayout
							.setPadding(
									(int) getResources().getDimension(
											R.dimen.app_content_left),
									0,
									(int) getResources().getDimension(
											R.dimen.app_content_right), 0);
					btnExpandDetail.setImageResource(R.drawable.btn_up_appdetail);
					expanded = false;
				} else {
					appContentLong.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(
									R.dimen.app_content_up_text_height));
					contentLayout.setLayoutParams(layoutParams);
					contentLayout
							.setPadding(
									(int) getResources().getDimension(
											R.dimen.app_content_left),
									0,
									(int) getResources().getDimension(
											R.dimen.app_content_right), 0);
					btnExpandDetail.setImageResource(R.drawable.btn_down_appdetail);
					expanded = true;
				}
			}
			break;
		case R.id.view_more:
			AppComment.start(this, session, info, 
					info.rating, info.name,
					info.packageName);
			finish();
			break;
		}
	}
	/**
	 * Order matters: info is an empty AppInfo and the views are bound before AppStatusTask starts,
	 * and the receiver is registered last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_subject_detail);
		DebugLog.error("tag", "subject_detail_onCreate()");
		activity = AppSubjectDetail.this;
		app = MyApplication.getInstance();
		downloadHelper = new DownloadDatabase(AppSubjectDetail.this);
		bitmapFetcher = ImageFetcher.getInstance(activity);

		// info starts empty rather than null, so the receiver's null check passes and its URL
		// comparison runs against the initial empty value.
		info = new AppInfo();

		if (getIntent() != null) {
			detailInfo = (SubjectInfo) getIntent().getSerializableExtra(
					"detail_info");
		}

		imageLoader = ImageLoader.getInstance(activity);
		// Seeds the installed-record map that refreshButtons scans for tasks outside states 0–4.
		downloadBeans = app.installedMap;

		initViews();
		
		if (Build.VERSION.SDK_INT >= 11) {
			new AppStatusTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {});
		} else {
			new AppStatusTask(this).execute(new Integer[] {});
		}

		// register receiver
		downloadReceiver = new AppSubjectDetail$MyReceiver(this);
		IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction("com.download.activities.Download");
		activity.registerReceiver(downloadReceiver, homeFilter);
	}
	/**
	 * Unregisters the receiver registered in onCreate, so broadcasts stop reaching this activity
	 * after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		activity.unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
	/**
	 * Rebuilds the action button on every return to the screen, so downloads or installs done
	 * elsewhere are shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshButtons();
	}
}
