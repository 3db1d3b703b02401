/*
 * Backs the download manager's list with DownloadTask rows: an in-progress section followed by a
 * completed section. queryTasks builds that ordered list from the app's shared task map, checking
 * files on disk, and setItems installs it. getView binds each row and attaches listeners that call
 * back into queueTask, startTask and stopTask, which send intents to the download service and
 * record the new state in the shared map. getView2 draws the section headers from the counts that
 * queryTasks stores on the manager. refreshItem updates one visible row in place during a
 * download, finding it by its url tag.
 */
package com.pridelin.market.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.ViewListAdapter;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;

import java.util.ArrayList;
import java.util.Map;

public class DownloadListAdapter extends BaseAdapter implements ViewListAdapter {

	/**
	 * Owning screen, through which the adapter reaches the shared app maps, the section counters,
	 * the image loader and the list view searched by updateItemProgress.
	 */
	final AppDownLoadManager manager;
	/**
	 * Raw list of DownloadTask in section order. It may be set to null through setItems, which
	 * getCount and isEmpty treat as empty.
	 */
	ArrayList items;
	int selectedIndex = -1;
	Activity activity;
	/**
	 * Download record store; InstallClickListener deletes a task's record through it when the
	 * task's apk file is gone.
	 */
	DownloadDatabase helper;
	LayoutInflater inflater;

	public DownloadListAdapter(AppDownLoadManager manager, Activity context) {
		this.manager = manager;
		inflater = LayoutInflater.from(context);
		this.activity = context;
		helper = new DownloadDatabase(context);
		items = new ArrayList();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getTask(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public long getItemId2(int position) {
		// Returns the manager's flag for the row's state, or -1 when the position is past the end,
		// because getTask then yields null.
		return (getTask(position) != null ? manager.stateToFlag(getTask(position).state) : -1);
	}

	/**
	 * Any position at or past the list size returns null instead of throwing. For example, with 4
	 * items, position 4 gives null.
	 */
	public DownloadTask getTask(int position) {
		return position > items.size() - 1 ? null : (DownloadTask) items.get(position);
	}

	/**
	 * Views are looked up again on every bind rather than cached in a holder tag, because the
	 * row's tag is taken by the task url that updateItemProgress searches for.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DownloadTask task = getTask(position);
		DownloadViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_downloaded_item, parent, false);
		}
		// Tagging the row with its url lets updateItemProgress find this exact row later with
		// findViewWithTag.
		convertView.setTag(task.url);
		if (convertView != null) {
			holder = new DownloadViewHolder(this);

			holder.icon = (ImageView) convertView.findViewById(R.id.download_item_img);
			holder.actionButton = (ImageView) convertView.findViewById(R.id.download_item_btn);
			holder.nameText = (TextView) convertView.findViewById(R.id.download_item_name);
			holder.stateLayout = (RelativeLayout) convertView.findViewById(R.id.downloaded_totalContainer);
			holder.sizeText = (TextView) convertView.findViewById(R.id.downloading_txtProgress);
			holder.speedText = (TextView) convertView.findViewById(R.id.downloading_txtSize);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.downloading_progressBar1);

			// 已下载加载的控件
			holder.divider = convertView.findViewById(R.id.download_divider);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.item_button);
			holder.iconOverlay = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.percentText = (TextView) convertView.findViewById(R.id.app_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.app_size);
			holder.statusText = (TextView) convertView.findViewById(R.id.app_time);
			holder.actionLayout = (RelativeLayout) convertView.findViewById(R.id.donwload_button);
			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.app_install_layout);
			holder.separator = convertView.findViewById(R.id.install_divider);
		}

		if (holder != null) {
			if (task != null) {
				// 下载记录已不存在就移除掉
				if (manager.app.getAppInfoMap().get(task.url) == null) {
					getItems().remove(position);
					notifyDataSetChanged();
				} else {
					// State 1 rows use the completed layout. The progress block is hidden, and the
					// detail block shows the name, the size and the finish time.
					if (task.state == 1) {
						// 显示已下载完成的项
						holder.iconOverlay.setTag(task.iconUrl);
						holder.divider.setTag(task.url);
						holder.stateLayout.setVisibility(View.GONE);
						holder.detailLayout.setVisibility(View.VISIBLE);
						holder.percentText.setText(task.name);

						// Prefer the stored size text; otherwise the byte total is formatted.
						if (task.sizeText != null) {
							holder.timeText.setText(task.sizeText);
						} else {
							holder.timeText.setText(AppHelper.formatSize(task.totalSize));
						}
						// A missing finish time is filled with the current time and written back
						// into the task, so later redraws of the same task object show the same
						// time.
						if (task.completedTime == null) {
							task.completedTime = System.currentTimeMillis();
						}
						holder.statusText.setText(AppHelper.formatDate(task.completedTime));
						manager.appStatusManager.loadImage(task.iconUrl, holder.iconOverlay);
					} else {
						// The in-progress section comes first and has downloadCount rows, so its
						// last row has no divider. With 3 in-progress rows, the divider is hidden
						// at position 2 and shown at positions 0 and 1.
						if (position == manager.downloadCount - 1) {
							holder.divider.setVisibility(View.GONE);
						} else {
							holder.divider.setVisibility(View.VISIBLE);
						}

						DebugLog.error("tag", "tree this is appDownLoadMange name :" + task.name
								+ "state is : " + task.state);

						// The action icon follows the state: 0 shows pause, 6 shows wait, and 2
						// and 3 show continue. Other states leave the view's current background
						// unchanged.
						switch (task.state) {
						case 0:
							holder.actionButton.setBackgroundResource(R.drawable.ic_pause_downloadmanager);
							break;
						case 6:
							holder.actionButton.setBackgroundResource(R.drawable.ic_wait_downloadmanager);
							break;
						case 2:
							holder.actionButton.setBackgroundResource(R.drawable.ic_goon_downloadmanager);
							break;

						case 3:
							holder.actionButton.setBackgroundResource(R.drawable.ic_goon_downloadmanager);
							break;

						default:
							break;
						}

						holder.stateLayout.setVisibility(View.VISIBLE);
						holder.detailLayout.setVisibility(View.GONE);
						holder.speedText.setText(AppHelper.formatSize(task.downloadedSize) + "/"
								+ AppHelper.formatSize(task.totalSize));
						// The bar's maximum is 100, so the percentage from percentOfStats maps
						// straight onto it. The text next to it shows downloaded/total sizes.
						holder.progressBar.setMax(100);
						holder.progressBar.setProgress(AppHelper.percentOfStats(task));
						holder.sizeText.setText(AppHelper.formatPercentOfStats(task));
						holder.icon.setTag(task.iconUrl);
						holder.stateLayout.setTag(task.url);
						manager.appStatusManager.loadImage(task.iconUrl, holder.icon);
						holder.nameText.setText(task.name);

					}

				}

			}

			// 单击事件
			holder.actionButton.setOnClickListener(new StatusClickListener(this, task, holder));
			// Listeners are rebuilt on every bind, so each one captures the task and position of
			// this call even when the view is a reused one.
			holder.actionLayout.setOnClickListener(new InstallClickListener(this, task));
			holder.container.setOnClickListener(new DetailClickListener(this, task));
			// A long press on the completed row opens the completion dialog. A long press on the
			// progress block goes to AppLongClickListener instead.
			holder.container.setOnLongClickListener(new CompleteLongClickListener(this, position));

			holder.stateLayout.setOnClickListener(new DownloadClickListener(this, task, holder));
			// 长按事件
			holder.stateLayout.setOnLongClickListener(new AppLongClickListener(this, position));

		}
		return convertView;
	}

	public ArrayList getItems() {
		return items;
	}

	@Override
	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows past the end, or whose state is -1, are not clickable.
		return getTask(position) != null && getTask(position).state != -1;
	}

	/**
	 * Used both by the background refresh and by updateItemProgress when a task reaches state 1.
	 */
	public ArrayList loadTasks() {
		return queryTasks("refreshSource");
	}

	/**
	 * Builds the list from the shared task map. States 0, 2 and 3 go to the in-progress group.
	 * State 1 goes to the completed group only while its .apk exists. State 7 is checked on disk
	 * (see below). Tasks in any other state, or failing these checks, are left out. The map's
	 * iteration order decides the order within each group.
	 */
	public ArrayList queryTasks(String soureType) {

		final long time = System.currentTimeMillis();
		Map<String, DownloadTask> downTask = manager.app.getAppInfoMap();
		Log.i("tag", "tree this is in appdownmanger get data eat time :" + (System.currentTimeMillis() - time));
		ArrayList<DownloadTask> hasTasks = new ArrayList<DownloadTask>();
		ArrayList<DownloadTask> completeTasks = new ArrayList<DownloadTask>();
		if (downTask.size() != 0) {
			int i = 0;
			for (DownloadTask task : downTask.values()) {
				i++;
				if (task.state == 2 || task.state == 3 || task.state == 0) {
					hasTasks.add(task);
				}
				if (task.state == 1) {
					final String filePath = AppHelper.appDirPath + task.name + ".apk";
					final boolean isExist = FileUtils.exists(filePath);
					if (isExist) {
						completeTasks.add(task);
					}
				}

				// State 7: a .tmp file keeps the task in progress. Otherwise an .apk whose parsed
				// versionCode is at least the task's promotes the task to state 1. For example,
				// task versionCode 5 with an apk reporting 5 is promoted; an apk reporting 4
				// leaves the task out.
				if (task.state == 7) {
					final String tmpApkPath = AppHelper.appDirPath + task.name + ".tmp";
					final String apkPath = AppHelper.appDirPath + task.name + ".apk";
					if (FileUtils.exists(tmpApkPath)) {
						hasTasks.add(task);
					} else if (FileUtils.exists(apkPath)) {
						// getPackageArchiveInfo returns null for a file it can't parse as a
						// package, so such a task is skipped.
						final PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(apkPath,
								PackageManager.GET_ACTIVITIES);
						if (packageInfo != null && packageInfo.versionCode >= task.versionCode) {
							task.state = 1;
							// The promoted task is handed to addDownloadTask along with its new
							// state before it is listed as completed.
							manager.app.addDownloadTask(task);
							completeTasks.add(task);
						}
					}
				}

			}
			DebugLog.error("tag", "tree i=" + i);
			ArrayList<DownloadTask> dataSource = new ArrayList<DownloadTask>();

			// In-progress tasks are added before completed ones, the order that getView's divider
			// check and getView2's headers assume. Each count is assigned only when its group is
			// non-empty; otherwise the manager keeps its earlier value.
			if (hasTasks.size() != 0) {
				manager.downloadCount = hasTasks.size();
				dataSource.addAll(hasTasks);
				DebugLog.info("tag", "tree this is down cout havas changge:" + manager.downloadCount);
			}
			if (completeTasks.size() != 0) {
				manager.installedCount = completeTasks.size();
				dataSource.addAll(completeTasks);
			}
			completeTasks.clear();
			completeTasks.clear();
			Log.e("tag", "tree this is  in appDownloadManger eat time:" + (System.currentTimeMillis() - time));
			return dataSource;
		}
		// An empty map yields null rather than an empty list; RefreshListTask treats both the same
		// way, as no downloads.
		return null;
	}

	/**
	 * Builds the section header for a row, reusing the ListItemHolder kept in the view's tag.
	 * States 0, 2, 3 and 7 get the in-progress title with downloadCount, and state 1 gets the
	 * completed title with installedCount. A position past the end returns a null view.
	 */
	@Override
	public View getView2(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = null;
		if (convertView == null) {
			holder = new ListItemHolder(this);
			convertView = LayoutInflater.from(activity).inflate(R.layout.app_download_header, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.item_catalog);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.catalog_layout);
			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}

		if (holder != null) {
			final DownloadTask task = getTask(position);
			if (task == null) {
				System.err.println("tree this is NULL");
				convertView = null;
			} else if (task.state == 2 || task.state == 3 || task.state == 0 || task.state == 7) {
				holder.title.setText("下载中" + "(" + manager.downloadCount + ")");
			} else if (task.state == 1) {
				holder.title.setText("已下载" + "(" + manager.installedCount + ")");
			}
		}
		return convertView;
	}

	/**
	 * Stores the given reference as is, without copying; null is accepted and shows as an empty
	 * list.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}

	/**
	 * Shown when wifi-only mode is on and wifi isn't available. The task's state and its map entry
	 * are not changed.
	 */
	protected void showWifiWarning(DownloadTask info) {
		new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。")
				.setPositiveButton("确定", new DismissDialogListener2(this)).create().show();
	}

	/**
	 * 通知下载服务处理任务（type 6），省流量模式下仅在wifi环境时通知
	 * 
	 * @param info
	 */
	void queueTask(DownloadTask info) {
		// 如果是省流量模式
		if (AppHelper.isWifiOnly(activity)) {
			// 判断是否是wifi环境
			if (AppHelper.isWifiEnabled(activity)) {
				// The wifi branch and the plain branch do the same thing: send the type 6 intent
				// with the url, then set state 0 and store the task in the shared map under its
				// url.
				Intent intent = new Intent("com.download.services.IDownloadService");
				intent.putExtra("type", 6);
				intent.putExtra("url", info.url);
				activity.startService(intent);
				info.state = 0;
				manager.app.getAppInfoMap().put(info.url, info);
			} else {
				showWifiWarning(info);
			}
		} else {
			Intent intent = new Intent("com.download.services.IDownloadService");
			intent.putExtra("type", 6);
			intent.putExtra("url", info.url);
			activity.startService(intent);
			info.state = 0;
			manager.app.getAppInfoMap().put(info.url, info);
		}

	}

	/**
	 * 通知下载服务处理任务（type 5），省流量模式下仅在wifi环境时通知
	 * 
	 * @param info
	 */
	void startTask(DownloadTask info) {

		// 如果是省流量模式
		if (AppHelper.isWifiOnly(activity)) {
			// 判断是否是wifi环境
			if (AppHelper.isWifiEnabled(activity)) {
				// Same steps as queueTask, except the intent carries type 5. A task blocked by the
				// wifi check keeps its current state.
				Intent intent = new Intent("com.download.services.IDownloadService");
				intent.putExtra("type", 5);
				intent.putExtra("url", info.url);
				activity.startService(intent);
				info.state = 0;
				manager.app.getAppInfoMap().put(info.url, info);
			} else {
				showWifiWarning(info);
			}
		} else {
			Intent intent = new Intent("com.download.services.IDownloadService");
			intent.putExtra("type", 5);
			intent.putExtra("url", info.url);
			activity.startService(intent);
			info.state = 0;
			manager.app.getAppInfoMap().put(info.url, info);
		}

	}

	/**
	 * 通知下载服务停下下载
	 */
	final void stopTask(DownloadTask info) {
		// Sends type 3 with the url. Unlike the start methods, it neither checks wifi nor changes
		// the task's state; StatusClickListener sets state 2 after calling it.
		DebugLog.error("tag", "server stop");
		Intent intent2 = new Intent("com.download.services.IDownloadService");
		intent2.putExtra("type", 3);
		intent2.putExtra("url", info.url);
		activity.startService(intent2);
	}

	/**
	 * Called with a task url to redraw only that row's progress, without rebinding the whole list.
	 */
	public void refreshItem(String url) {
		updateItemProgress(url);
	}

	/**
	 * Finds the visible row whose tag equals the url. If that row isn't currently attached,
	 * nothing happens. The task is read fresh from the shared map, so the row shows the latest
	 * sizes and state.
	 */
	private void updateItemProgress(String url) {
		final View child = manager.downList.findViewWithTag(url);
		DownloadTask info = null;
		final DownloadViewHolder holder = new DownloadViewHolder(this);
		if (child != null) {
			holder.icon = (ImageView) child.findViewById(R.id.download_item_img);
			holder.actionButton = (ImageView) child.findViewById(R.id.download_item_btn);
			holder.nameText = (TextView) child.findViewById(R.id.download_item_name);
			holder.stateLayout = (RelativeLayout) child.findViewById(R.id.downloaded_totalContainer);
			holder.sizeText = (TextView) child.findViewById(R.id.downloading_txtProgress);
			holder.speedText = (TextView) child.findViewById(R.id.downloading_txtSize);
			holder.progressBar = (ProgressBar) child.findViewById(R.id.downloading_progressBar1);
			holder.divider = child.findViewById(R.id.download_divider);

			if (!TextUtils.isEmpty(url)) {
				info = manager.app.getAppInfoMap().get(url);

			}
			if (holder.progressBar != null) {
				holder.progressBar.setMax(100);
				holder.progressBar.setProgress(AppHelper.percentOfStats(info));
				if (info != null) {
					switch (info.state) {
					case 0:
						holder.actionButton.setBackgroundResource(R.drawable.ic_pause_downloadmanager);
						break;

					case 2:
						holder.actionButton.setBackgroundResource(R.drawable.ic_goon_downloadmanager);
						break;

					case 3:
						holder.actionButton.setBackgroundResource(R.drawable.ic_goon_downloadmanager);
						break;

					// When the task has reached state 1, the whole list is queried again so that
					// the task moves from the in-progress section to the completed one.
					case 1:
						manager.adapter.setItems(manager.adapter.loadTasks());
						manager.adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
					holder.speedText.setText(AppHelper.formatSize(info.downloadedSize) + "/"
							+ AppHelper.formatSize(info.totalSize));
					holder.progressBar.setMax(100);
					holder.progressBar.setProgress(AppHelper.percentOfStats(info));
					holder.sizeText.setText(AppHelper.formatPercentOfStats(info));
				}
			}

		}
	}
}
