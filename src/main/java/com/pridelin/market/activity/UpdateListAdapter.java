/*
 * Backs the app update list with update.filteredList and ties each row to its download task in
 * app.getAppInfoMap(), which is keyed by download URL. getView binds text, rating, icon and
 * listeners, and sets the button's look from the task state; refreshItem redraws only the download
 * part of one visible row. startDownload and resumeDownload send an Intent to the download service
 * action and record the task as state 0, or stop at a warning dialog when wifi-only is set and
 * wifi is off.
 */
package com.pridelin.market.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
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
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.ProgressView;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.util.MyTextView;
import com.pridelin.market.util.TextViewEllipse;

import java.util.ArrayList;

public class UpdateListAdapter extends BaseAdapter {
    /**
     * Last line count measured by ContentLineCountListener; it is overwritten each time a row is
     * measured.
     */
    int contentLineCount;
    /**
     * Stays true until ContentLineCountListener handles the last position, after which line counts
     * are no longer measured.
     */
    boolean firstLayout = true;
    final AppUpdate update;

    public UpdateListAdapter(AppUpdate update) {
        this.update = update;
    }

    /**
     * Redraws the download button of the row at adapter position index, but only if that row is
     * currently on screen.
     */
    private void updateItemView(int index) {
        int firstIndex = this.update.listView.getFirstVisiblePosition();
        // Child views cover only the visible rows, so the position is shifted by the first visible
        // one: first visible 4 and index 6 gives child 2. Off-screen rows return null and are
        // skipped.
        View v = this.update.listView.getChildAt(index - firstIndex);
        if (v != null) {
            AppInfo item = (AppInfo) this.update.filteredList.get(index);
            // A fresh holder is filled here instead of reading the row's tag, so only the download
            // views this method needs are looked up.
            UpdateItemViewHolder holder = new UpdateItemViewHolder(this.update);
            holder.updateImage = (ImageView) v.findViewById(R.id.update_image);
            holder.downloadProgress = (ProgressView) v.findViewById(R.id.download_progressBar);
            holder.downloadStateImage = (ImageView) v.findViewById(R.id.download_image_state);
            holder.updateStateText = (TextView) v.findViewById(R.id.update_state_text);
            holder.downloadingLayout = (RelativeLayout) v.findViewById(R.id.downLoading);
            holder.itemButton = (RelativeLayout) v.findViewById(R.id.item_button);
            holder.updateButton = (RelativeLayout) v.findViewById(R.id.update_button);
            DownloadTask task = null;
            if (!TextUtils.isEmpty(item.url)) {
                task = this.update.app.getAppInfoMap().get(item.url);
            }
            // Progress is set even when there is no task; the labels below only change when a task
            // exists.
            holder.downloadProgress.setProgress(AppHelper.percentOfStats(task));
            if (task != null) {
                task.id = item.id;
                // Only states 0 to 3 change the row here; any other state, such as 7, leaves the
                // labels as getView last set them.
                switch (task.state) {
                    case 0:
                        holder.downloadingLayout.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                        holder.updateStateText.setText(AppHelper.formatPercentOfStats(task));
                        holder.updateImage.setVisibility(View.GONE);
                        return;
                    case 1:
                        holder.downloadingLayout.setVisibility(View.GONE);
                        holder.updateStateText.setText("安装");
                        holder.updateImage.setVisibility(View.VISIBLE);
                        holder.updateImage.setImageResource(R.drawable.ic_install);
                        return;
                    case 2:
                        holder.downloadingLayout.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_continue);
                        holder.updateStateText.setText("继续");
                        holder.updateImage.setVisibility(View.GONE);
                        return;
                    case 3:
                        holder.downloadingLayout.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_continue);
                        holder.updateStateText.setText("重试");
                        holder.updateImage.setVisibility(View.GONE);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Sends the start request (type 6 with the URL) to the download service action and marks the
     * task as state 0 in the shared map, so the next bind shows the pause icon and the percentage.
     */
    final void startDownload(DownloadTask task) {
        DebugLog.error("tag", "tree appupdate page url:" + task.url);
        // With the wifi-only setting on, the request is sent only while wifi is enabled; otherwise
        // a warning dialog is shown and the task state is left unchanged.
        if (AppHelper.isWifiOnly(this.update.activity)) {
            if (AppHelper.isWifiEnabled(this.update.activity)) {
                Intent startService = new Intent("com.download.services.IDownloadService");
                startService.putExtra("type", 6);
                startService.putExtra("url", task.url);
                this.update.activity.startService(startService);
                task.state = 0;
                this.update.app.getAppInfoMap().put(task.url, task);
                return;
            }
            showMobileDataWarning(task);
            return;
        }
        Intent startService = new Intent("com.download.services.IDownloadService");
        startService.putExtra("type", 6);
        startService.putExtra("url", task.url);
        this.update.activity.startService(startService);
        task.state = 0;
        this.update.app.getAppInfoMap().put(task.url, task);
    }

    /**
     * Follows the same flow as startDownload, but sends type 5.
     */
    final void resumeDownload(DownloadTask task) {
        if (AppHelper.isWifiOnly(this.update.activity)) {
            if (AppHelper.isWifiEnabled(this.update.activity)) {
                Intent startService = new Intent("com.download.services.IDownloadService");
                startService.putExtra("type", 5);
                startService.putExtra("url", task.url);
                this.update.activity.startService(startService);
                task.state = 0;
                this.update.app.getAppInfoMap().put(task.url, task);
                return;
            }
            showMobileDataWarning(task);
            return;
        }
        Intent startService = new Intent("com.download.services.IDownloadService");
        startService.putExtra("type", 5);
        startService.putExtra("url", task.url);
        this.update.activity.startService(startService);
        task.state = 0;
        this.update.app.getAppInfoMap().put(task.url, task);
    }

    /**
     * Sends type 3 for the task's URL; the task state and its map entry are not changed here.
     */
    final void cancelDownload(DownloadTask task) {
        Intent intent = new Intent("com.download.services.IDownloadService");
        intent.putExtra("type", 3);
        intent.putExtra("url", task.url);
        this.update.activity.startService(intent);
    }

    /**
     * An app in the update list without a task under its downloadUrl first gets one in state 7.
     * Tasks in state 0, 1 or 2 are skipped.
     */
    public void resumeAllDownloads() {
        ArrayList list = this.update.app.getUpdateList();
        if (list != null) {
            // addMissingApps runs before the loop so that each listed URL can be looked up in the
            // map.
            this.update.addMissingApps();
            for (int i = 0; i < list.size(); i++) {
                DownloadTask info = this.update.app.getAppInfoMap().get(((AppInfo) list.get(i)).url);
                if (!(info.state == 1 || info.state == 2 || info.state == 0)) {
                    // Each call re-checks the wifi-only setting, so with wifi off a warning dialog
                    // can appear once for every task.
                    startDownload(info);
                }
            }
        }
    }

    /**
     * Shows a one-button warning dialog; no download request is sent.
     */
    protected void showMobileDataWarning(DownloadTask task) {
        new AlertDialog.Builder(this.update.activity).setTitle("温馨提示").setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。").setPositiveButton("确定", new DismissDialogListener6(this)).create().show();
    }

    /**
     * The argument is compared with each item's download URL, and only the first matching row is
     * redrawn; if nothing matches or the row is off screen, nothing changes.
     */
    public void refreshItem(String packageName) {
        if (this.update.filteredList != null) {
            for (int i = 0; i < this.update.filteredList.size(); i++) {
                String url = ((AppInfo) this.update.filteredList.get(i)).url;
                if (url != null && url.equals(packageName)) {
                    updateItemView(i);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the contents of the shared filteredList in place. A null list leaves the current
     * items untouched, and callers must call notifyDataSetChanged themselves.
     */
    public void setItems(ArrayList appInfos) {
        if (appInfos != null) {
            this.update.filteredList.clear();
            this.update.filteredList.addAll(appInfos);
        }
    }

    @Override
    public int getCount() {
        // A null filteredList counts as empty.
        return this.update.filteredList != null ? this.update.filteredList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.update.filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an item's id changes when the items before it shift.
        return (long) position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        UpdateItemViewHolder holder;
        // New rows get a holder stored as the view tag and recycled rows reuse it; a recycled view
        // with no tag gets nothing bound.
        if (v == null) {
            holder = new UpdateItemViewHolder(this.update);
            v = LayoutInflater.from(this.update.activity).inflate(R.layout.app_update_item, parent, false);
            holder.appIcon = (ImageView) v.findViewById(R.id.app_icon);
            holder.appName = (TextView) v.findViewById(R.id.app_name);
            holder.ratingBar = (RatingBar) v.findViewById(R.id.ratingBar_score);
            holder.signatureLayout = (LinearLayout) v.findViewById(R.id.signature_layout);
            holder.appSize = (TextView) v.findViewById(R.id.app_size);
            holder.appVersion = (TextView) v.findViewById(R.id.app_version);
            holder.updateButton = (RelativeLayout) v.findViewById(R.id.update_button);
            holder.updateImage = (ImageView) v.findViewById(R.id.update_image);
            holder.downloadingLayout = (RelativeLayout) v.findViewById(R.id.downLoading);
            holder.downloadProgress = (ProgressView) v.findViewById(R.id.download_progressBar);
            holder.downloadStateImage = (ImageView) v.findViewById(R.id.download_image_state);
            holder.updateStateText = (TextView) v.findViewById(R.id.update_state_text);
            holder.updateInfoLayout = (RelativeLayout) v.findViewById(R.id.update_info_layout);
            holder.contentShort = (TextViewEllipse) v.findViewById(R.id.update_content_short);
            holder.contentLong = (MyTextView) v.findViewById(R.id.update_content_long);
            holder.ignoreText = (TextView) v.findViewById(R.id.ignore);
            holder.itemButton = (RelativeLayout) v.findViewById(R.id.item_button);
            v.setTag(holder);
        } else {
            holder = (UpdateItemViewHolder) v.getTag();
        }
        if (holder != null) {
            AppInfo item = (AppInfo) getItem(position);
            // The item's position is refreshed on every bind because rows are recycled.
            item.position = position;
            holder.downloadProgress.setTag(item.url);
            holder.appIcon.setTag(item.iconUrl);
            this.update.downloadManager.loadImage(item.iconUrl, holder.appIcon);
            holder.appName.setText(item.name);
            holder.signatureLayout.setVisibility(View.GONE);
            holder.appSize.setText(item.size);
            holder.appVersion.setText("可更新到V" + item.versionName);
            // With no description only the short text is shown, and the click listeners are
            // cleared.
            if (TextUtils.isEmpty(item.description)) {
                holder.contentShort.setText("无新版本特性");
                holder.contentShort.setVisibility(View.VISIBLE);
                holder.contentLong.setVisibility(View.GONE);
                holder.contentShort.setOnClickListener(null);
                holder.contentLong.setOnClickListener(null);
            } else {
                holder.contentShort.setText(item.description);
                holder.contentLong.setText(item.description);
                // A new ContentLineCountListener is registered on each bind; it measures the short
                // text after layout and chooses short or long text from item.expanded.
                android.view.ViewTreeObserver.OnGlobalLayoutListener vto = new ContentLineCountListener(this, position, holder, item);
                holder.contentShort.getViewTreeObserver().addOnGlobalLayoutListener(vto);
                holder.contentShort.setOnClickListener(new ContentToggleClickListener(this, item, holder));
                // Clicks on the short text go to ContentToggleClickListener, and clicks on the
                // long text go to UpdateExpandClickListener.
                holder.contentLong.setOnClickListener(new UpdateExpandClickListener(this, item, holder));
            }
            DownloadTask task = null;
            if (!TextUtils.isEmpty(item.url)) {
                // An empty task map is refilled through reloadAppInfo before the task is looked
                // up.
                if (this.update.app.getAppInfoMap().isEmpty()) {
                    this.update.app.reloadAppInfo();
                    task = this.update.app.getAppInfoMap().get(item.url);
                } else {
                    task = this.update.app.getAppInfoMap().get(item.url);
                }
            }
            // The progress view receives the screen density as its offset and a maximum of 100.
            holder.downloadProgress.setOffset(AppUpdate.displayMetrics.density);
            holder.downloadProgress.setMax(100.0f);
            holder.downloadProgress.setProgress(AppHelper.percentOfStats(task));
            if (task != null) {
                task.id = item.id;
                // State 0 shows the pause icon with the percentage, 1 the install label, 2 and 3
                // the continue icon with continue or retry text, and 7 the update label, which a
                // row with no task also shows.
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
                    case 7:
                        holder.downloadingLayout.setVisibility(View.GONE);
                        holder.updateStateText.setText("更新");
                        holder.updateImage.setVisibility(View.VISIBLE);
                        holder.updateImage.setImageResource(R.drawable.ic_update);
                        break;
                    default:
                        break;
                }
            } else {
                holder.downloadingLayout.setVisibility(View.GONE);
                holder.updateStateText.setText("更新");
                holder.updateImage.setVisibility(View.VISIBLE);
                holder.updateImage.setImageResource(R.drawable.ic_update);
            }
            // Listeners are rebuilt on each bind so they capture this row's current item, holder
            // and position.
            holder.updateButton.setOnClickListener(new UpdateStartClickListener(this, item, holder));
            holder.itemButton.setOnClickListener(new TreeLaunchClickListener(this, item));
            holder.ignoreText.setOnClickListener(new UpgradeIgnoreClickListener(this, item, position));
            // A missing rating falls back to 1; the rating is stored as a string and parsed to a
            // float.
            if (item.rating != null) {
                holder.ratingBar.setRating(Float.valueOf(item.rating).floatValue());
            } else {
                holder.ratingBar.setRating(Float.valueOf("1").floatValue());
            }
        }
        return v;
    }
}
