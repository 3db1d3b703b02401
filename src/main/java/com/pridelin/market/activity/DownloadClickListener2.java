/*
 * Handles the download button of one ignored-app row. It looks up a DownloadTask by the app's url
 * in the app's task map. If there is none, it builds a task from the AppInfo, saves it through
 * dataStore, starts it and updates the row. If one exists, its state number picks the action:
 * cancel and mark it 2, install the finished apk or forget a missing file, resume, or rebuild it
 * as new. Each new start obeys the wifi-only setting, and shows a toast instead when external
 * storage is not mounted.
 */
package com.pridelin.market.activity;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.pridelin.market.R;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;

import java.util.HashMap;
import java.util.Map;

class DownloadClickListener2 implements View.OnClickListener {

    /**
     * The app this row shows; its url is the key for the task lookup, and its fields are copied
     * into any task built here.
     */
    private final AppInfo appInfo;

    /**
     * Gives access to the activity, its app object and dataStore, and to the adapter's start and
     * cancel calls.
     */
    final AppIgnoreAdapter adapter;
    /**
     * The row's views; each branch updates them directly rather than waiting for a list refresh.
     */
    private final IgnoreItemHolder holder;

    DownloadClickListener2(AppIgnoreAdapter adapter, AppInfo appInfo, IgnoreItemHolder holder) {
        this.adapter = adapter;
        this.appInfo = appInfo;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Look up an existing download task for this app
        DownloadTask task = adapter.activity.app.getAppInfoMap().get(appInfo.url);
        // No task under this url: a new one is built and started, subject to the network and
        // storage checks.
        if (task == null) {
            //WiFi only setting.
            if (AppHelper.isWifiOnly(adapter.activity.activity)) {
                // With the wifi-only setting on, a new download is started only while wifi is
                // enabled.
                if (AppHelper.isWifiEnabled(adapter.activity.activity)) {
                    // The mounted check runs before any task is created, so a missing card leaves
                    // the map, the saved data and the row unchanged.
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        DebugLog.error("star", "download click in !!!!!!");
                        // A one-entry map, 0 mapped to 0L, is stored by saveThreadDownload
                        // together with the task and its current state before the download starts.
                        Map<Integer, Long> range = new HashMap<Integer, Long>();
                        range.put(0, 0L);
                        // The fields come from appInfo, but state is left at whatever a new
                        // DownloadTask starts with, and that value is the one saved.
                        task = new DownloadTask();
                        task.name = appInfo.name;
                        task.url = appInfo.url;
                        task.url = appInfo.url;
                        task.url = appInfo.url;
                        task.iconUrl = appInfo.iconUrl;
                        task.sizeText = appInfo.size;
                        task.versionName = appInfo.versionName;
                        task.description = appInfo.description;
                        task.rating = appInfo.rating;
                        task.id = appInfo.id;
                        task.type = appInfo.type;
                        task.rating = appInfo.rating;
                        task.url = appInfo.url;
                        adapter.activity.dataStore.saveThreadDownload(task, range, task.state);
                        adapter.startDownload(task);
                        // The row switches straight away to zero progress, the pause icon and the
                        // label text.
                        holder.progressBar.setProgress(0.0F);
                        holder.downloadingLayout.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                        holder.updateStateText.setText("下载中");
                        holder.updateImage.setVisibility(View.GONE);
                        // The task is handed to the app object last, after it has been saved and
                        // started.
                        adapter.activity.app.addDownloadTask(task);
                    } else {
                        Toast.makeText(adapter.activity.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Wifi-only with wifi off: showDataWarning is called with task still null, and
                    // nothing is saved or started here.
                    adapter.showDataWarning(task);
                }
            } else {
                // Same build, save, start and row update as the wifi branch above, without any
                // network check.
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    DebugLog.error("star", "download click in !!!!!!");
                    Map<Integer, Long> range = new HashMap<Integer, Long>();
                    range.put(0, 0L);
                    task = new DownloadTask();
                    task.name = appInfo.name;
                    task.url = appInfo.url;
                    task.url = appInfo.url;
                    task.url = appInfo.url;
                    task.iconUrl = appInfo.iconUrl;
                    task.sizeText = appInfo.size;
                    task.versionName = appInfo.versionName;
                    task.description = appInfo.description;
                    task.rating = appInfo.rating;
                    task.id = appInfo.id;
                    task.type = appInfo.type;
                    task.rating = appInfo.rating;
                    task.url = appInfo.url;
                    adapter.activity.dataStore.saveThreadDownload(task, range, task.state);
                    adapter.startDownload(task);
                    holder.progressBar.setProgress(0.0F);
                    holder.downloadingLayout.setVisibility(View.VISIBLE);
                    holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                    holder.updateStateText.setText("下载中");
                    holder.updateImage.setVisibility(View.GONE);
                    adapter.activity.app.addDownloadTask(task);
                } else {
                    Toast.makeText(adapter.activity.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Existing task: its state number selects the action, and any state not listed falls
            // to default.
            switch (task.state) {
                case 0:
                    // State 0: the download is cancelled and the task is stored back as state 2
                    // with the continue icon, so the next click takes the case 2 resume path.
                    adapter.cancelDownload(task);
                    task.state = 2;
                    // The put uses the task's own url, so the entry for this same object is
                    // replaced.
                    adapter.activity.app.getAppInfoMap().put(task.url, task);
                    holder.downloadingLayout.setVisibility(View.VISIBLE);
                    holder.downloadStateImage.setImageResource(R.drawable.ic_continue);
                    holder.updateStateText.setText("继续");
                    holder.updateImage.setVisibility(View.GONE);
                    break;
                case 1:
                    String path;
                    // State 1: the apk path is built from task.name. For example, the name "Foo"
                    // with isInstallPhone false gives appDirPath + "Foo.apk".
                    if (AppHelper.isInstallPhone(adapter.activity.activity)) {
                        path = AppHelper.dataDirPath + task.name + ".apk";
                    } else {
                        path = AppHelper.appDirPath + task.name + ".apk";
                    }
                    boolean exists = FileUtils.exists(path);
                    // If the file is present, it goes to installApk, and the task and its saved
                    // record are kept.
                    if (exists) {
                        AppHelper.installApk(adapter.activity.activity, path);
                    } else {
                        // If the file is missing, the saved record (found by url) and the map
                        // entry are both dropped, so the next click finds no task and starts over
                        // in the first branch.
                        adapter.activity.dataStore.deleteByApkPath(task.url);
                        adapter.activity.app.getAppInfoMap().remove(task.url);
                        holder.downloadingLayout.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                        holder.updateStateText.setText("下载");
                        holder.updateImage.setVisibility(View.GONE);
                        Toast.makeText(adapter.activity.activity, "安装文件已丢失,请重新下载!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // States 2 and 3 restart the same task object. The label shows
                    // formatPercentOfStats(task) rather than fixed text, and there is no wifi-only
                    // check.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        holder.downloadingLayout.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                        holder.updateStateText.setText(AppHelper.formatPercentOfStats(task));
                        holder.updateImage.setVisibility(View.GONE);
                        adapter.startDownload(task);
                    } else {
                        Toast.makeText(adapter.activity.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // Same as status 2.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        holder.downloadingLayout.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                        holder.updateStateText.setText(AppHelper.formatPercentOfStats(task));
                        holder.updateImage.setVisibility(View.GONE);
                        adapter.startDownload(task);
                    } else {
                        Toast.makeText(adapter.activity.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    //WiFi only setting.
                    if (AppHelper.isWifiOnly(adapter.activity.activity)) {
                        if (AppHelper.isWifiEnabled(adapter.activity.activity)) {
                            if (Environment.getExternalStorageState()
                                    .equals(Environment.MEDIA_MOUNTED)) {
                                Map<Integer, Long> range = new HashMap<Integer, Long>();
                                range.put(0, 0L);
                                task = new DownloadTask();
                                task.name = appInfo.name;
                                task.url = appInfo.url;
                                task.url = appInfo.url;
                                task.url = appInfo.url;
                                task.iconUrl = appInfo.iconUrl;
                                task.sizeText = appInfo.size;
                                task.versionName = appInfo.versionName;
                                task.description = appInfo.description;
                                task.rating = appInfo.rating;
                                task.id = appInfo.id;
                                task.type = appInfo.type;
                                task.rating = appInfo.rating;
                                task.url = appInfo.url;
                                // The new object is saved with its initial state and a fresh zero
                                // range, so no earlier progress is carried over.
                                adapter.activity.dataStore.saveThreadDownload(task, range, task.state);
                                adapter.startDownload(task);
                                holder.progressBar.setProgress(0.0F);
                                holder.downloadingLayout.setVisibility(View.VISIBLE);
                                holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                                holder.updateStateText.setText("下载");
                                holder.updateImage.setVisibility(View.GONE);
                                // Only the new object is passed to addDownloadTask; the found
                                // state 7 object is not changed here.
                                adapter.activity.app.addDownloadTask(task);
                            } else {
                                Toast.makeText(adapter.activity.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Wifi-only with wifi off: the found task goes to showDataWarning and
                            // nothing else happens.
                            adapter.showDataWarning(task);
                        }
                    } else {
                        if (Environment.getExternalStorageState()
                                .equals(Environment.MEDIA_MOUNTED)) {
                            Map<Integer, Long> range = new HashMap<Integer, Long>();
                            range.put(0, 0L);
                            task = new DownloadTask();
                            task.name = appInfo.name;
                            task.url = appInfo.url;
                            task.url = appInfo.url;
                            task.url = appInfo.url;
                            task.iconUrl = appInfo.iconUrl;
                            task.sizeText = appInfo.size;
                            task.versionName = appInfo.versionName;
                            task.description = appInfo.description;
                            task.rating = appInfo.rating;
                            task.id = appInfo.id;
                            task.type = appInfo.type;
                            task.rating = appInfo.rating;
                            task.url = appInfo.url;
                            adapter.activity.dataStore.saveThreadDownload(task, range, task.state);
                            adapter.startDownload(task);
                            holder.progressBar.setProgress(0.0F);
                            holder.downloadingLayout.setVisibility(View.VISIBLE);
                            holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                            holder.updateStateText.setText("下载");
                            holder.updateImage.setVisibility(View.GONE);
                            adapter.activity.app.addDownloadTask(task);
                        } else {
                            Toast.makeText(adapter.activity.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    // Default state with a null url: the found object itself is refilled from
                    // appInfo, saved and started, instead of a new one being built, and the
                    // progress bar is left as it was.
                    if (task.url == null) {
                        //WiFi only setting.
                        if (AppHelper.isWifiOnly(adapter.activity.activity)) {
                            if (AppHelper.isWifiEnabled(adapter.activity.activity)) {
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    Map<Integer, Long> range = new HashMap<Integer, Long>();
                                    range.put(0, 0L);
                                    task.name = appInfo.name;
                                    task.url = appInfo.url;
                                    task.url = appInfo.url;
                                    task.url = appInfo.url;
                                    task.iconUrl = appInfo.iconUrl;
                                    task.sizeText = appInfo.size;
                                    task.versionName = appInfo.versionName;
                                    task.description = appInfo.description;
                                    task.rating = appInfo.rating;
                                    task.id = appInfo.id;
                                    task.type = appInfo.type;
                                    task.rating = appInfo.rating;
                                    task.url = appInfo.url;
                                    adapter.activity.dataStore.saveThreadDownload(task, range, task.state);
                                    adapter.startDownload(task);
                                    holder.downloadingLayout.setVisibility(View.VISIBLE);
                                    holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                                    holder.updateStateText.setText("下载中");
                                    holder.updateImage.setVisibility(View.GONE);
                                    adapter.activity.app.addDownloadTask(task);
                                } else {
                                    Toast.makeText(adapter.activity.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                adapter.showDataWarning(task);
                            }
                        } else {
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Map<Integer, Long> range = new HashMap<Integer, Long>();
                                range.put(0, 0L);
                                task.name = appInfo.name;
                                task.url = appInfo.url;
                                task.url = appInfo.url;
                                task.url = appInfo.url;
                                task.iconUrl = appInfo.iconUrl;
                                task.sizeText = appInfo.size;
                                task.versionName = appInfo.versionName;
                                task.description = appInfo.description;
                                task.rating = appInfo.rating;
                                task.id = appInfo.id;
                                task.type = appInfo.type;
                                task.rating = appInfo.rating;
                                task.url = appInfo.url;
                                adapter.activity.dataStore.saveThreadDownload(task, range, task.state);
                                adapter.startDownload(task);
                                holder.downloadingLayout.setVisibility(View.VISIBLE);
                                holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                                holder.updateStateText.setText("下载中");
                                holder.updateImage.setVisibility(View.GONE);
                                adapter.activity.app.addDownloadTask(task);
                            } else {
                                Toast.makeText(adapter.activity.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Default state with a url: the existing task is restarted as it is, with
                        // no wifi-only or storage check.
                        holder.downloadingLayout.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_pause);
                        holder.updateStateText.setText("下载中");
                        holder.updateImage.setVisibility(View.GONE);
                        adapter.startDownload(task);
                    }
            }
        }
    }
}
