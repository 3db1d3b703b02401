/*
 * Binds a list of AppInfo items to app_item rows and shows, for each row, a download or install
 * status taken from the application's task map, which is keyed by url. getView reads that map, or,
 * when no task exists, compares the item with the installed record for its package and may create
 * a task itself, so later binds find it. restartDownload and startDownload send intents to the
 * download service and store the task in state 0 in that map; cancelDownload only sends its
 * intent. refreshItemByPackage redraws a single visible row from the map, and refreshActivity
 * tells whichever host activity bindActivity recorded to update its download count.
 */
package com.pridelin.market.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelin.image.ImageLoader;
import com.pridelin.market.MarketActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.activity.AppManageActivity;
import com.pridelin.market.activity.ClassifyGameAndWallPaperActivity;
import com.pridelin.market.activity.ClassifyMainACtivity;
import com.pridelin.market.activity.SpecialClassifyActivity;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;

import java.util.ArrayList;
import java.util.Map;

public class AppListAdapter extends BaseAdapter {
	boolean loading = false;
	boolean paused = false;
	boolean visible = true;
	public boolean enabled = true;
	ArrayList items;
	Activity activity;
	LayoutInflater inflater;
	ListView listView;
	ImageLoader imageLoader;
	AsyncImageLoader downloadManager;
	/**
	 * Installed-app map from MyApplication; getView fetches it again from getInstalledApps when it
	 * is null.
	 */
	Map downloads;
	DownloadDatabase downloadDao;
	MyApplication app;
	int lastPosition = -1;

	/**
	 * Static, so every adapter instance shares it and each new adapter overwrites it; its density
	 * becomes the progress bar offset.
	 */
	private static DisplayMetrics displayMetrics;
	MarketActivity marketActivity;

	SpecialClassifyActivity specialActivity;
	ClassifyGameAndWallPaperActivity classifyActivity;
	AppManageActivity appManageActivity;
	ClassifyMainACtivity classifyMainActivity;
	/**
	 * Which host activity bindActivity matched, 0 to 4, or -1 when none matched or the adapter was
	 * built with a plain Activity; refreshActivity branches on it.
	 */
	int activityType = -1;
	String categoryKey;

	/**
	 * One of ac and fac must be non-null. ac wins when both are given, and then bindActivity is
	 * not called, so refreshActivity does nothing for this adapter.
	 */
	public AppListAdapter(Activity ac, FragmentActivity fac, ListView lv) {
		if (ac != null) {
			this.activity = ac;
		} else if (fac != null) {
			this.activity = fac;
			activityType = bindActivity(fac);
		}
		// Every helper below is built from the chosen activity, so it has to be set first.
		inflater = LayoutInflater.from(activity);
		listView = lv;
		downloadManager = new AsyncImageLoader(activity);
		imageLoader = ImageLoader.getInstance(activity);
		downloadDao = new DownloadDatabase(activity);
		app = MyApplication.getInstance();
		downloads = app.installedMap;
		displayMetrics = new DisplayMetrics();
		displayMetrics = activity.getApplicationContext().getResources().getDisplayMetrics();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView can be attached before setItems is called.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getAppInfo(position);
	}

	public AppInfo getAppInfo(int index) {
		// Casts without checks: items must hold AppInfo objects and index must be below getCount.
		return (AppInfo) items.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ItemViewHolder holder = null;
		final AppInfo appInfo = getAppInfo(position);
		// A null view means a new row is inflated and its widgets are cached in a holder stored as
		// the tag; a recycled view reuses that holder, so every widget is reset below for the new
		// item.
		if (view == null) {
			holder = new ItemViewHolder(this);
			view = inflater.inflate(R.layout.app_item, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.titleView = (TextView) view.findViewById(R.id.app_name);
			holder.ratingBar = (RatingBar) view
					.findViewById(R.id.item_ratingBar_score);
			holder.sizeView = (TextView) view.findViewById(R.id.app_size);
			holder.countView = (TextView) view.findViewById(R.id.app_version);
			holder.statusIcon = (ImageView) view
					.findViewById(R.id.download_image);
			holder.progressBar = (ProgressView) view
					.findViewById(R.id.download_progressBar);
			holder.actionIcon = (ImageView) view
					.findViewById(R.id.download_image_state);
			holder.actionText = (TextView) view
					.findViewById(R.id.download_state_text);
			holder.actionLayout = (RelativeLayout) view
					.findViewById(R.id.downLoading);
			holder.itemLayout = (RelativeLayout) view
					.findViewById(R.id.item_button);
			holder.progressLayout = (RelativeLayout) view
					.findViewById(R.id.donwload_button);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}

		if (holder != null) {
			// Both tags are rewritten on each bind, because a recycled row may still carry the
			// urls of the item it showed before.
			holder.icon.setTag(appInfo.iconUrl);
			holder.progressBar.setTag(appInfo.url);
			imageLoader.loadImage(appInfo.iconUrl, holder.icon);
			DownloadTask task = null;
			// A task is looked up only when the item has a non-empty id, and the lookup key is the
			// item's url.
			if (!TextUtils.isEmpty(appInfo.id)) {
				task = app.getAppInfoMap().get(appInfo.url);
			}

			holder.progressBar.setOffset(displayMetrics.density);
			holder.progressBar.setMax(100.0F);
			holder.progressBar.setProgress(AppHelper.percentOfStats(task));

			if (task != null) {
				// Each state picks a label, an icon and whether the action layout shows: 0 shows
				// the pause icon with the percent text, 2 the continue label, 3 the retry label, 1
				// the install icon, 4 open or, for themes, installed, and 7 the update icon.
				switch (task.state) {
				case 0:
					holder.actionLayout.setVisibility(View.VISIBLE);
					holder.actionIcon.setVisibility(View.VISIBLE);
					holder.actionIcon.setImageResource(R.drawable.ic_pause);
					holder.actionText.setText(AppHelper.formatPercentOfStats(task));
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case 2:
					holder.actionLayout.setVisibility(View.VISIBLE);
					holder.actionIcon.setVisibility(View.VISIBLE);
					holder.actionIcon.setImageResource(R.drawable.ic_continue);
					holder.actionText.setText("继续");
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case 1:
					holder.actionLayout.setVisibility(View.GONE);
					holder.actionText.setText("安装");
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setImageResource(R.drawable.ic_install);
					break;
				case 3:
					holder.actionLayout.setVisibility(View.VISIBLE);
					holder.actionIcon.setVisibility(View.VISIBLE);
					holder.actionIcon.setImageResource(R.drawable.ic_continue);
					holder.actionText.setText("重试");
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case 4:
					if (task.type.equals("theme")) {
						holder.actionLayout.setVisibility(View.GONE);
						holder.actionText.setText("已安装");
						holder.statusIcon.setVisibility(View.VISIBLE);
						holder.statusIcon
								.setImageResource(R.drawable.ic_installed);
					} else {
						holder.actionLayout.setVisibility(View.GONE);
						holder.actionText.setText("启动");
						holder.statusIcon.setVisibility(View.VISIBLE);
						holder.statusIcon.setImageResource(R.drawable.ic_open);
					}
					break;
				case 7:
					holder.actionLayout.setVisibility(View.GONE);
					holder.actionText.setText("更新");
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setImageResource(R.drawable.ic_update);
					break;
				default:
					break;
				}
			} else {
				// With no task, the row first gets the download look, which the branches below
				// overwrite if the package is installed.
				holder.actionLayout.setVisibility(View.GONE);
				holder.actionText.setText("下载");
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setImageResource(R.drawable.ic_download);
				if (downloads == null) {
					downloads = app.getInstalledApps();
				}
				// The installed record is looked up by package name in app.installedMap.
				AppRecord record = (AppRecord) app.installedMap.get(appInfo.packageName);
				if (record != null) {
					// A newer catalog version, for example versionCode 12 against an installed 10,
					// creates a state 7 task in the app map only, not in the database, so the next
					// bind takes the task path and shows update.
					if (appInfo.versionCode > record.versionCode) {
						DownloadTask newTask = new DownloadTask();
						newTask.name = appInfo.name;
						newTask.url = appInfo.url;
						newTask.id = appInfo.id;
						newTask.iconUrl = appInfo.iconUrl;
						newTask.type = appInfo.type;
						newTask.sizeText = appInfo.size;
						newTask.versionName = appInfo.versionName;
						newTask.versionCode = appInfo.versionCode;
						newTask.packageName = appInfo.packageName;
						newTask.author = appInfo.author;
						newTask.downloadCount = appInfo.downloadCount;
						newTask.rating = appInfo.rating;
						newTask.type = appInfo.type;
						newTask.state = 7;
						app.addDownloadTask(newTask);
						holder.actionLayout.setVisibility(View.GONE);
						holder.actionText.setText("更新");
						holder.statusIcon.setVisibility(View.VISIBLE);
						holder.statusIcon
								.setImageResource(R.drawable.ic_update);
					} else {
						// A same or older version, for example 10 against 10, counts as installed.
						if (appInfo.type.equals("theme")) {
							holder.actionLayout.setVisibility(View.GONE);
							holder.actionText.setText("已安装");
							holder.statusIcon.setVisibility(View.VISIBLE);
							holder.statusIcon
									.setImageResource(R.drawable.ic_installed);
						} else {
							holder.actionLayout.setVisibility(View.GONE);
							holder.actionText.setText("启动");
							Log.e("tag", "tree this is state 启动：2" + record.name);
							holder.statusIcon.setVisibility(View.VISIBLE);
							holder.statusIcon
									.setImageResource(R.drawable.ic_open);
						}
						// If the database has no apk path for this url, a state 4 task is saved
						// there and added to the app map, so later binds and refreshItem draw it
						// through the state switch.
						if (!downloadDao.isApkPathExist(appInfo.url)) {
							DownloadTask newTask = new DownloadTask();
							newTask.name = appInfo.name;
							newTask.url = appInfo.url;
							newTask.id = appInfo.id;
							newTask.iconUrl = appInfo.iconUrl;
							newTask.type = appInfo.type;
							newTask.sizeText = appInfo.size;
							newTask.versionName = appInfo.versionName;
							newTask.versionCode = appInfo.versionCode;
							newTask.packageName = appInfo.packageName;
							newTask.author = appInfo.author;
							newTask.downloadCount = appInfo.downloadCount;
							newTask.rating = appInfo.rating;
							newTask.type = appInfo.type;
							newTask.state = 4;
							downloadDao.saveDownload(newTask, newTask.state);
							app.addDownloadTask(newTask);
						}
					}
				} else {
					holder.actionLayout.setVisibility(View.GONE);
					holder.actionText.setText("下载");
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon
							.setImageResource(R.drawable.ic_download);
				}
			}

			holder.titleView.setTag(appInfo);
			// New listeners are attached on each bind so that they act on this row's item, not on
			// the one a recycled view showed earlier.
			holder.progressLayout.setOnClickListener(new DownloadClickListener(
					this, appInfo, holder));
			holder.itemLayout.setOnClickListener(new DetailOpenListener(
					this, appInfo));
			holder.titleView.setText(appInfo.name);
			holder.sizeView.setText(appInfo.size);
			// An empty versionName or rating is written back into the AppInfo itself, so later
			// reads of the item see the default too.
			if (TextUtils.isEmpty(appInfo.versionName)) {
				appInfo.versionName = "V1.01";
			}
			holder.countView.setText("V" + appInfo.versionName);
			if (TextUtils.isEmpty(appInfo.rating)) {
				appInfo.rating = "3";
			}
			// Float.valueOf throws NumberFormatException when a non-empty rating is not a number.
			holder.ratingBar.setRating(Float.valueOf(appInfo.rating));
		}
		return view;
	}

	/**
	 * 中断下载
	 */
	final void cancelDownload(DownloadTask info) {
		// The service tells actions apart by the type extra, 3 here, and tasks by their url; this
		// method leaves info.state and the task map unchanged.
		Intent intentManage = new Intent("com.download.services.IDownloadService");
		intentManage.putExtra("type", 3);
		intentManage.putExtra("url", info.url);
		activity.startService(intentManage);
	}

	/**
	 * reStartDownload
	 */
	final void restartDownload(DownloadTask info) {
		// With wifi-only mode on and wifi off, only the warning dialog appears and the task keeps
		// its state; otherwise a type 5 intent goes out and the task is stored as state 0, which
		// getView and refreshItem draw with the pause icon.
		if (AppHelper.isWifiOnly(activity)) {
			if (AppHelper.isWifiEnabled(activity)) {
				Intent intentStart = new Intent("com.download.services.IDownloadService");
				intentStart.putExtra("type", 5);
				intentStart.putExtra("url", info.url);
				activity.startService(intentStart);
				info.state = 0;
				app.getAppInfoMap().put(info.url, info);
			} else {
				// 提示wifi网络
				showWifiWarning(info);
			}

		} else {
			Intent intentStart = new Intent("com.download.services.IDownloadService");
			intentStart.putExtra("type", 5);
			intentStart.putExtra("url", info.url);
			activity.startService(intentStart);
			info.state = 0;
			app.getAppInfoMap().put(info.url, info);
		}

	}

	/**
	 * 继续下载: the service resumes a paused task (type 5), as restartDownload asks it.
	 */
	void resumeDownload(DownloadTask info) {
		restartDownload(info);
	}

	/**
	 * 开始下载
	 */
	private void startDownload(DownloadTask info) {
		// Same flow as restartDownload, but the intent carries type 6.
		if (AppHelper.isWifiOnly(activity)) {
			if (AppHelper.isWifiEnabled(activity)) {
				Intent it = new Intent("com.download.services.IDownloadService");
				it.putExtra("type", 6);
				it.putExtra("url", info.url);
				activity.startService(it);
				info.state = 0;
				app.getAppInfoMap().put(info.url, info);
			} else {
				// 提示wifi网络
				showWifiWarning(info);
			}
		} else {
			Intent it = new Intent("com.download.services.IDownloadService");
			it.putExtra("type", 6);
			it.putExtra("url", info.url);
			activity.startService(it);
			info.state = 0;
			app.getAppInfoMap().put(info.url, info);
		}
	}

	/**
	 * Checks the activity against the five host classes in this order and caches the matching
	 * reference; the returned code is what refreshActivity branches on.
	 */
	public int bindActivity(FragmentActivity at) {
		int actType = -1;
		if (at instanceof MarketActivity) {
			marketActivity = (MarketActivity) at;
			actType = 0;
		} else if (at instanceof SpecialClassifyActivity) {
			specialActivity = (SpecialClassifyActivity) at;
			actType = 1;
		} else if (at instanceof ClassifyGameAndWallPaperActivity) {
			classifyActivity = (ClassifyGameAndWallPaperActivity) at;
			actType = 2;
		} else if (at instanceof AppManageActivity) {
			appManageActivity = (AppManageActivity) at;
			actType = 3;
		} else if (at instanceof ClassifyMainACtivity) {
			classifyMainActivity = (ClassifyMainACtivity) at;
			actType = 4;
		}
		return actType;
	}

	public void release() {
	}

	protected void showWifiWarning(DownloadTask task) {
		// Only informs the user; the task is not started or queued here.
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("温馨提示")
				.setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。")
				.setPositiveButton("确定", new DismissDialogListener(this)).create();
		dialog.show();
	}

	private void refreshItem(int itemNo) {

		// Maps an adapter position to a child index, for example item 12 with first visible
		// position 10 is child 2; a row off screen gives null and nothing is redrawn.
		int vfin = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(itemNo - vfin);
		if (view != null) {
			AppInfo appInfo = (AppInfo) items.get(itemNo);

			// A new holder is filled with findViewById instead of reading the row's tag, and only
			// the status widgets are touched; name, size, icon and listeners stay as bound.
			ItemViewHolder holder = new ItemViewHolder(this);
			holder.statusIcon = (ImageView) view
					.findViewById(R.id.download_image);
			holder.progressBar = (ProgressView) view
					.findViewById(R.id.download_progressBar);
			holder.actionIcon = (ImageView) view
					.findViewById(R.id.download_image_state);
			holder.actionText = (TextView) view
					.findViewById(R.id.download_state_text);
			holder.actionLayout = (RelativeLayout) view
					.findViewById(R.id.downLoading);
			holder.itemLayout = (RelativeLayout) view
					.findViewById(R.id.item_button);
			holder.progressLayout = (RelativeLayout) view
					.findViewById(R.id.donwload_button);

			DownloadTask task = null;
			// Unlike getView, the task is looked up whenever the url is non-empty.
			if (!TextUtils.isEmpty(appInfo.url)) {
				task = app.getAppInfoMap().get(appInfo.url);
			}

			holder.progressBar.setOffset(displayMetrics.density);
			holder.progressBar.setMax(100.0F);
			holder.progressBar.setProgress(AppHelper.percentOfStats(task));
			if (task != null) {
				// Same mapping as getView, except that state 7 and other values leave the widgets
				// as they were, and actionIcon visibility is not reset.
				switch (task.state) {
				case 0:
					holder.actionLayout.setVisibility(View.VISIBLE);
					holder.actionIcon.setImageResource(R.drawable.ic_pause);
					holder.actionText.setText(AppHelper.formatPercentOfStats(task));
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case 1:
					holder.progressBar.setProgress(AppHelper.percentOfStats(task));
					holder.actionText.setText(AppHelper.formatPercentOfStats(task));
					holder.actionLayout.setVisibility(View.GONE);
					holder.actionText.setText("安装");
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setImageResource(R.drawable.ic_install);
					break;
				case 2:
					holder.actionLayout.setVisibility(View.VISIBLE);
					holder.actionIcon.setImageResource(R.drawable.ic_continue);
					holder.actionText.setText("继续");
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case 3:
					holder.actionLayout.setVisibility(View.VISIBLE);
					holder.actionIcon.setImageResource(R.drawable.ic_continue);
					holder.actionText.setText("重试");
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case 4:
					if (task.type.equals("theme")) {
						holder.actionLayout.setVisibility(View.GONE);
						holder.actionText.setText("已安装");
						holder.statusIcon.setVisibility(View.VISIBLE);
						holder.statusIcon
								.setImageResource(R.drawable.ic_installed);
					} else {
						holder.actionLayout.setVisibility(View.GONE);
						holder.actionText.setText("启动");
						holder.statusIcon.setVisibility(View.VISIBLE);
						holder.statusIcon.setImageResource(R.drawable.ic_open);
					}
					break;

				default:
					break;
				}
			}
		}

	}

	public void refreshItemByPackage(String id) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				AppInfo appInfo = (AppInfo) items.get(i);
				// Matches the argument against each item's url; only the first match is redrawn.
				if (appInfo.url.equals(id)) {
					refreshItem(i);
					return;
				}
			}
		}
	}

	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		// Stores the caller's list itself and does not call notifyDataSetChanged; the caller has
		// to call it for the ListView to redraw.
		this.items = items;
	}

	public void setItemsAndKey(ArrayList items, String categoryKey) {
		this.categoryKey = categoryKey;
		this.items = items;
	}

	public void refreshActivity() {
		// Does nothing when activityType is -1.
		if (activityType == 0) {
			marketActivity.updateDownloadCount();
		} else if (activityType == 1) {
			specialActivity.updateDownloadCount();
		} else if (activityType == 2) {
			classifyActivity.updateDownloadCount();
		} else if (activityType == 3) {
			appManageActivity.updateDownloadCount();
		} else if (activityType == 4) {
			classifyMainActivity.updateDownloadCount();
		}
	}
}
