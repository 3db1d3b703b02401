/*
 * Backs AppIgnore's list of ignored updates, reading and writing the activity's ignoredList and
 * the application's map of DownloadTask objects keyed by app url. getView builds or reuses a row,
 * fills in the app details and a button whose icon and label follow the task's state, and attaches
 * listener objects that hold this adapter and the row holder. refreshItemByPackage and
 * updateItemView re-apply only the download widgets of one visible row. The download methods send
 * intents to the download service; start and resume also set the task to state 0 and store it in
 * the map, which the row code reads on its next redraw.
 */
package com.pridelin.market.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.ProgressView;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.util.MyTextView;
import com.pridelin.market.util.TextViewEllipse;

import java.util.ArrayList;

public class AppIgnoreAdapter extends BaseAdapter {
	/**
	 * Owning screen: the list data, the ListView, the image helper, the application object and the
	 * Android context are all reached through it.
	 */
	final AppIgnore activity;
	/**
	 * Starts true and is cleared by ContentLayoutListener once it handles the last position; after
	 * that, no row's layout listener measures or restores description state.
	 */
	boolean layoutPending = true;
	/**
	 * Last line count measured by ContentLayoutListener; each measurement overwrites it, and the
	 * value is also copied into the row's AppInfo, which is what the toggle listeners read.
	 */
	int lineCount ;

	public AppIgnoreAdapter(final AppIgnore activity) {
		super();
		this.activity = activity;
	
	}

	/**
	 * Redraws the download button of one row without rebinding the list; position is an index into
	 * ignoredList.
	 */
	private void updateItemView(int position) {
		int firstViewIndex = activity.listView.getFirstVisiblePosition();
		// Converts the adapter position into a child index among the visible rows, e.g. position 7
		// with first visible position 5 gives child 2.
		int item_index  = position - firstViewIndex;
		View item_view = activity.listView.getChildAt(item_index);
		Log.e("AppIgnoreAdapter","updateView itemIndex="+item_index);
		// the item is not on screen, nothing to refresh
		if (item_view == null) {
			return;
		}
		AppInfo appInfo = (AppInfo) activity.ignoredList.get(position);
		// A fresh holder is filled from the row's own views instead of reading the row's tag, and
		// only the download widgets are looked up, so name, icon and description stay as getView
		// left them.
		final IgnoreItemHolder holder = new IgnoreItemHolder(activity);
		holder.updateImage = (ImageView) item_view.findViewById(R.id.update_image);
		holder.progressBar = (ProgressView) item_view.findViewById(R.id.download_progressBar);
		holder.downloadStateImage = (ImageView) item_view.findViewById(R.id.download_image_state);
		holder.updateStateText = (TextView) item_view.findViewById(R.id.update_state_text);
		holder.downloadingLayout = (RelativeLayout) item_view.findViewById(R.id.downLoading);
		holder.itemButton = (RelativeLayout) item_view.findViewById(R.id.item_button);
		holder.updateButton = (RelativeLayout) item_view.findViewById(R.id.update_button);
		DownloadTask task = null; 
		if (!TextUtils.isEmpty(appInfo.url)) {
			// The task is looked up by the app's url; an empty url or no entry leaves task null,
			// which shows the plain update button.
			task = activity.app.getAppInfoMap().get(appInfo.url);
		}
		holder.progressBar.setProgress(AppHelper.percentOfStats(task));
		if (task != null) {
			// Stamps the shared task with this app's id each time the row is drawn.
			task.id = appInfo.id;
			holder.downloadStateImage.setVisibility(View.VISIBLE);
			// State 0 shows the pause icon and percentage text, 1 the install label, 2 continue, 3
			// retry and 4 installed; any other value only makes the state image visible and leaves
			// the other widgets as they were.
			switch (task.state) {
			case 0:
				holder.downloadingLayout.setVisibility(View.VISIBLE);
				holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
				holder.updateStateText.setText(AppHelper.formatPercentOfStats(task));
				holder.updateImage.setVisibility(View.GONE);
				break;
			case 1:
				holder.downloadingLayout.setVisibility(View.GONE);
				holder.updateStateText.setText("安装");
				holder.updateImage.setVisibility(View.VISIBLE);
				holder.updateImage.setImageResource(R.drawable.ic_install);
				break;
			case 2:
				holder.downloadingLayout.setVisibility(View.VISIBLE);
				holder.downloadStateImage.setImageResource(R.drawable.ic_continue);
				holder.updateStateText.setText("继续");
				holder.updateImage.setVisibility(View.GONE);
				break;
			case 3:
				holder.downloadingLayout.setVisibility(View.VISIBLE);
				holder.downloadStateImage.setImageResource(R.drawable.ic_continue);
				holder.updateStateText.setText("重试");
				holder.updateImage.setVisibility(View.GONE);
				break;
			case 4:
				holder.downloadingLayout.setVisibility(View.GONE);
				holder.updateStateText.setText("已安装");
				holder.downloadStateImage.setVisibility(View.GONE);
				holder.updateImage.setVisibility(View.VISIBLE);
				holder.updateImage.setImageResource(R.drawable.ic_installed);
				break;
			}
		} else {
			holder.downloadingLayout.setVisibility(View.GONE);
			holder.updateStateText.setText("更新");
			holder.updateImage.setVisibility(View.VISIBLE);
			holder.updateImage.setImageResource(R.drawable.ic_update);
		}
	}

	/**
	 * Starts a download of task.url through the download service with type 6. In Wi-Fi-only mode
	 * with Wi-Fi not enabled, it only shows the warning dialog and leaves the task and the map
	 * untouched.
	 */
	final void startDownload(DownloadTask task) {
		// 判断流量模式
		boolean isWifiOnly = AppHelper.isWifiOnly(activity.activity);
		if (isWifiOnly) {
			boolean isWifiChecked = AppHelper.isWifiEnabled(activity.activity);
			// 判断wifi 开关
			if (isWifiChecked) {
				Intent i = new Intent("com.download.services.IDownloadService");
				i.putExtra("type", 6);
				i.putExtra("url", task.url);
				activity.activity.startService(i);
				// Setting state 0 and storing the task under its url makes the next getView or
				// updateItemView show this row as downloading; the put also adds a task that was
				// not yet in the map.
				task.state = 0;
				activity.app.getAppInfoMap().put(task.url, task);
			} else {
				showDataWarning(task);
			}
		} else {
			Intent i = new Intent("com.download.services.IDownloadService");
			i.putExtra("type", 6);
			i.putExtra("url", task.url);
			activity.activity.startService(i);
			task.state = 0;
			activity.app.getAppInfoMap().put(task.url, task);
		}
	}

	/**
	 * Same wifi gate as startDownload, but the service gets type 5.
	 */
	final void resumeDownload(DownloadTask task) {
		// 判断流量模式
		boolean isWifiOnly = AppHelper.isWifiOnly(activity.activity);
		if (isWifiOnly) {
			boolean isWifiChecked = AppHelper.isWifiEnabled(activity.activity);
			// 判断wifi 开关
			if (isWifiChecked) {
				Intent i = new Intent("com.download.services.IDownloadService");
				i.putExtra("type", 5);
				i.putExtra("url", task.url);
				activity.activity.startService(i);
				task.state = 0;
				activity.app.getAppInfoMap().put(task.url, task);

			} else {
				showDataWarning(task);
			}
		} else {
			Intent i = new Intent("com.download.services.IDownloadService");
			i.putExtra("type", 5);
			i.putExtra("url", task.url);
			activity.activity.startService(i);
			task.state = 0;
			activity.app.getAppInfoMap().put(task.url, task);
		}
	}

	/**
	 * Asks the service to cancel with type 3; unlike start and resume, it leaves the task's state
	 * and its map entry as they are, so the row keeps its look until something else changes the
	 * task.
	 */
	final void cancelDownload(DownloadTask task) {
		Intent i = new Intent("com.download.services.IDownloadService");
		i.putExtra("type", 3);
		i.putExtra("url", task.url);
		activity.activity.startService(i);
	}
	
	/**
	 * Shown in place of a transfer when Wi-Fi-only mode is on and Wi-Fi is not enabled; the
	 * message says the task can only download over Wi-Fi, and the single button is handled by
	 * DismissDialogListener3.
	 */
	protected void showDataWarning(final DownloadTask task) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity.activity);
		alert.setTitle("温馨提示");
		alert.setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。");
		alert.setPositiveButton("确定", new DismissDialogListener3(this));
		alert.create().show();
	}
	
	/**
	 * Compares the argument with each app's url and refreshes only the first match; a null list or
	 * no match does nothing.
	 */
	public void refreshItemByPackage(String name) {
		if(activity.ignoredList != null){
			for(int i = 0; i<activity.ignoredList.size(); i++){
				AppInfo app = (AppInfo) activity.ignoredList.get(i);
				if(app.url != null && app.url.equals(name)){
					updateItemView(i);
					return;
				}
			}
		}
	}
	/**
	 * Replaces the activity's list contents in place, keeping the same list object; a null
	 * argument keeps the old items. The ListView does not redraw until notifyDataSetChanged is
	 * called.
	 */
	public void setItems(ArrayList<AppInfo> items) {
		if (items != null) {
			activity.ignoredList.clear();
			activity.ignoredList.addAll(items);
		}
	}

	public int getCount() {
		// A null list reports zero rows, so getItem is not reached.
		return  activity.ignoredList != null? activity.ignoredList.size() : 0;
	}

	public Object getItem(int position) {
		return activity.ignoredList.get(position);
	}

	/**
	 * Ids are positions, so they change whenever setItems reorders or replaces the items.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		IgnoreItemHolder mHolder = null;
		// New rows are inflated without attaching to parent, as ListView requires, and the holder
		// is stored as the row's tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			mHolder = new IgnoreItemHolder(activity);
			convertView = LayoutInflater.from(activity.activity).inflate(R.layout.app_ignore_item, parent, false);
			mHolder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
			mHolder.appName = (TextView) convertView.findViewById(R.id.app_name);
			mHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar_score);
			mHolder.signatureLayout = (LinearLayout) convertView.findViewById(R.id.signature_layout);
			mHolder.appSize = (TextView) convertView.findViewById(R.id.app_size);
			mHolder.appVersion = (TextView) convertView.findViewById(R.id.app_version);
			mHolder.updateButton = (RelativeLayout) convertView.findViewById(R.id.update_button);
			mHolder.updateImage = (ImageView) convertView.findViewById(R.id.update_image);
			mHolder.downloadingLayout = (RelativeLayout) convertView.findViewById(R.id.downLoading);
			mHolder.progressBar = (ProgressView) convertView.findViewById(R.id.download_progressBar);
			mHolder.downloadStateImage = (ImageView) convertView.findViewById(R.id.download_image_state);
			mHolder.updateStateText = (TextView) convertView.findViewById(R.id.update_state_text);
			mHolder.updateInfoLayout = (RelativeLayout) convertView.findViewById(R.id.update_info_layout);
			mHolder.contentShort = (TextViewEllipse) convertView.findViewById(R.id.update_content_short);
			mHolder.contentLong = (MyTextView) convertView.findViewById(R.id.update_content_long);
			mHolder.ignoreText = (TextView) convertView.findViewById(R.id.ignore);
			mHolder.itemButton = (RelativeLayout) convertView.findViewById(R.id.item_button);
			convertView.setTag(mHolder);
		} else {
			// A recycled row still carries the previous item's text, tags and listeners until they
			// are overwritten below.
			mHolder = (IgnoreItemHolder) convertView.getTag();
		}
		if (mHolder != null) {
			final AppInfo appInfo = (AppInfo) getItem(position);
			// These tags are how callbacks find the row later. The icon tag lets
			// AppIconLoadCallback reach it with findViewWithTag, so it must be set before loadDrawable
			// is called.
			mHolder.progressBar.setTag(appInfo.url);
			mHolder.appIcon.setTag(appInfo.iconUrl);
			// A non-null result is shown at once; otherwise the default icon stays until
			// AppIconLoadCallback receives the image and fades it in, provided the icon view still
			// carries this URL as its tag.
			Drawable drawable = activity.helper.loadDrawable(appInfo.iconUrl,
					new AppIconLoadCallback(this), true);
			if (drawable != null) {
				mHolder.appIcon.setImageDrawable(drawable);
			} else {
				mHolder.appIcon.setImageDrawable(activity.activity.getResources().getDrawable(R.drawable.ic_default));
			}
			mHolder.appName.setText(appInfo.name);
			mHolder.signatureLayout.setVisibility(View.GONE);
			mHolder.appSize.setText(appInfo.size);
			String newVsersion = appInfo.versionName;
			// The label reads "can update to V" followed by the new version name.
			mHolder.appVersion.setText("可更新到V"+newVsersion);
			// The rating string is parsed as a float, so a non-numeric value throws
			// NumberFormatException; a null rating shows 3 stars.
			if(appInfo.rating!=null){
				mHolder.ratingBar.setRating(Float.valueOf(appInfo.rating));
			}else{
				mHolder.ratingBar.setRating(Float.valueOf("3"));
			}
			if(TextUtils.isEmpty(appInfo.description)){
				// Placeholder meaning there are no new-version features; no layout listener or
				// toggle is attached in this case.
				mHolder.contentShort.setText("无新版本特性");
			}else{
				mHolder.contentShort.setText(appInfo.description);
				mHolder.contentLong.setText(appInfo.description);
				// A layout listener is added on every bind and is not removed here; it acts only
				// while layoutPending is true.
				mHolder.contentShort.getViewTreeObserver().addOnGlobalLayoutListener(new ContentLayoutListener(this, position, mHolder, appInfo));
				// Both description views get a toggle because only one of them is visible at a
				// time, and the expanded state lives on appInfo, so it survives row recycling.
				mHolder.contentShort.setOnClickListener(new DescriptionToggleListener(this, appInfo, mHolder));
				
				mHolder.contentLong.setOnClickListener(new LongDescriptionToggleListener(this, appInfo, mHolder));
			}
			DownloadTask task = null;
			if (!TextUtils.isEmpty(appInfo.url)) {
				// When the map is empty, the application is asked to reload it before the lookup.
				if (activity.app.getAppInfoMap().isEmpty()) {
					activity.app.reloadAppInfo();
					task = activity.app.getAppInfoMap().get(
							appInfo.url);
				} else {
					task = activity.app.getAppInfoMap().get(
							appInfo.url);
				}
			}
			// The offset scales with screen density, and a max of 100 puts progress on a 0 to 100
			// scale.
			mHolder.progressBar.setOffset(AppIgnore.displayMetrics.density);
			mHolder.progressBar.setMax(100.0F);
			mHolder.progressBar.setProgress(AppHelper.percentOfStats(task));
			if (task != null) {
				task.id = appInfo.id;
				mHolder.downloadStateImage.setVisibility(View.VISIBLE);
				switch (task.state) {
				case 0:
					mHolder.downloadingLayout.setVisibility(View.VISIBLE);
					mHolder.downloadStateImage.setImageResource(R.drawable.ic_pause);
					mHolder.updateStateText.setText(AppHelper.formatPercentOfStats(task));
					mHolder.updateImage.setVisibility(View.GONE);
					break;
				case 1:
					mHolder.downloadingLayout.setVisibility(View.GONE);
					mHolder.updateStateText.setText("安装");
					mHolder.updateImage.setVisibility(View.VISIBLE);
					mHolder.updateImage.setImageResource(R.drawable.ic_install);
					break;
				case 2:
					mHolder.downloadingLayout.setVisibility(View.VISIBLE);
					mHolder.downloadStateImage.setImageResource(R.drawable.ic_continue);
					mHolder.updateStateText.setText("继续");
					mHolder.updateImage.setVisibility(View.GONE);
					break;
				case 3:
					mHolder.downloadingLayout.setVisibility(View.VISIBLE);
					mHolder.downloadStateImage.setImageResource(R.drawable.ic_continue);
					mHolder.updateStateText.setText("重试");
					mHolder.updateImage.setVisibility(View.GONE);
					break;
				case 4:
					mHolder.downloadingLayout.setVisibility(View.GONE);
					mHolder.updateStateText.setText("已安装");
					mHolder.downloadStateImage.setVisibility(View.GONE);
					mHolder.updateImage.setVisibility(View.VISIBLE);
					mHolder.updateImage.setImageResource(R.drawable.ic_installed);
					break;
				}
			} else {
				mHolder.downloadingLayout.setVisibility(View.GONE);
				mHolder.updateStateText.setText("更新");
				mHolder.updateImage.setVisibility(View.VISIBLE);
				mHolder.updateImage.setImageResource(R.drawable.ic_update);
			}
			// 监听下载的点击事件
			mHolder.updateButton.setOnClickListener(new DownloadClickListener2(this, appInfo, mHolder));
			// Listeners are created on every bind with this row's appInfo, so a recycled row's
			// buttons act on the new item, not the old one.
			mHolder.itemButton.setOnClickListener(new AppDetailClickListener(this, appInfo));
			// The ignore listener also receives the position of the row.
			mHolder.ignoreText.setOnClickListener(new IgnoreClickListener(this, appInfo, position));
		}

		return convertView;
	}

}
