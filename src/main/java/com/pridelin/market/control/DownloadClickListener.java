/*
 * Reacts to taps on a list row's download control. It looks up a DownloadTask by the app's URL in
 * the map held by adapter.app. When none exists, it builds one from the AppInfo, saves it through
 * adapter.downloadDao with zero bytes written, starts it with restartDownload and switches the row
 * to a progress view with a pause icon. When a task exists, its state picks the action: pause,
 * install or reset, resume, restart, launch, or refill and restart. Starting paths check external
 * storage, and some also check the Wi-Fi-only setting.
 */
package com.pridelin.market.control;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.pridelin.market.R;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.FileUtils;
import com.pridelin.market.model.AppInfo;

import java.util.HashMap;
import java.util.Map;

class DownloadClickListener implements View.OnClickListener {

    /**
     * Gives access to the activity, the shared task map, downloadDao and the start, pause and
     * refresh methods.
     */
    final AppListAdapter adapter;
    private final ItemViewHolder holder;
    private final AppInfo appInfo;

    /**
     * Each instance is tied to one AppInfo and one holder, and every branch updates only that
     * holder's views.
     */
    DownloadClickListener(final AppListAdapter adapter, final AppInfo appInfo, final ItemViewHolder holder) {
        this.adapter = adapter;
        this.appInfo = appInfo;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        // The map is keyed by download URL, so a row finds its task by appInfo.url; null means no
        // task is held for this app.
        final DownloadTask downloadTask = adapter.app.getAppInfoMap().get(appInfo.url);
        if (downloadTask == null) {
            // When the Wi-Fi-only setting is on, a download starts only if Wi-Fi is enabled;
            // otherwise showWifiWarning is called and nothing is saved or started.
            if (AppHelper.isWifiOnly(adapter.activity)) {
                if (AppHelper.isWifiEnabled(adapter.activity)) {
                    // Every path that starts a new download first requires external storage to be
                    // mounted; otherwise a short toast asks for an SD card.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // 将下载条显示出来
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        // saveThreadDownload receives a single entry mapping key 0 to 0 bytes, so
                        // the new record starts with no progress.
                        final Map<Integer, Long> bytesWritten = new HashMap<Integer, Long>();
                        bytesWritten.put(Integer.valueOf(0), Long.valueOf(0L));
                        // 2.下载app
                        final DownloadTask task = new DownloadTask();
                        // Copies the listing fields the task carries, including the URL that keys
                        // both the map and the stored record.
                        task.name = appInfo.name;
                        task.id = appInfo.id;
                        task.url = appInfo.url;
                        task.iconUrl = appInfo.iconUrl;
                        task.type = appInfo.type;
                        task.sizeText = appInfo.size;
                        task.versionName = appInfo.versionName;
                        task.versionName = appInfo.versionName;
                        task.packageName = appInfo.packageName;
                        task.name = appInfo.name;
                        task.sizeText = appInfo.size;
                        task.rating = appInfo.rating;
                        task.remark = appInfo.remark;
                        // The task is saved with its current state before restartDownload runs.
                        adapter.downloadDao.saveThreadDownload(task, bytesWritten, task.state);
                        adapter.restartDownload(task);
                        // The row switches at once to a zeroed progress bar, a pause icon and a
                        // hidden status icon, without waiting for the download to report back.
                        holder.progressBar.setProgress(0.0F);
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionIcon.setImageResource(R.drawable.ic_pause);
                        holder.actionText.setText(AppHelper.formatPercentOfStats(downloadTask));
                        holder.statusIcon.setVisibility(View.GONE);
                        adapter.refreshActivity();
                    } else {
                        Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    adapter.showWifiWarning(downloadTask);
                }
            } else {// Not WIFI ONLY
                // Without the Wi-Fi-only setting, only the storage check guards the same
                // save-and-start sequence as above.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    final Map<Integer, Long> bytesWritten = new HashMap<Integer, Long>();
                    bytesWritten.put(Integer.valueOf(0), Long.valueOf(0L));
                    final DownloadTask task = new DownloadTask();
                    task.name = appInfo.name;
                    task.id = appInfo.id;
                    task.url = appInfo.url;
                    task.iconUrl = appInfo.iconUrl;
                    task.type = appInfo.type;
                    task.sizeText = appInfo.size;
                    task.versionName = appInfo.versionName;
                    task.versionName = appInfo.versionName;
                    task.packageName = appInfo.packageName;
                    task.name = appInfo.name;
                    task.sizeText = appInfo.size;
                    task.rating = appInfo.rating;
                    task.remark = appInfo.remark;
                    adapter.downloadDao.saveThreadDownload(task, bytesWritten, task.state);
                    adapter.restartDownload(task);
                    holder.progressBar.setProgress(0.0F);
                    holder.actionLayout.setVisibility(View.VISIBLE);
                    holder.actionIcon.setImageResource(R.drawable.ic_pause);
                    holder.actionText.setText(AppHelper.formatPercentOfStats(downloadTask));
                    holder.statusIcon.setVisibility(View.GONE);
                    adapter.refreshActivity();

                } else {
                    Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // An existing task's state decides the action. Pausing stores 2, which the next tap
            // resumes, and a missing installer file drops the task so the next tap starts afresh.
            final int state = downloadTask.state;
            switch (state) {
                // 正在下载 转为暂停状态
                case 0: {
                    // cancelDownload stops the transfer, and the row shows the continue icon and
                    // text.
                    adapter.cancelDownload(downloadTask);
                    holder.actionLayout.setVisibility(View.VISIBLE);
                    holder.actionIcon.setImageResource(R.drawable.ic_continue);
                    holder.actionText.setText("继续");
                    holder.statusIcon.setVisibility(View.GONE);
                    // State 2 is stored on the task and the task is written back under its URL, so
                    // the next tap on this row lands in case 2 and calls resumeDownload.
                    downloadTask.state = 2;
                    adapter.app.getAppInfoMap().put(downloadTask.url, downloadTask);
                }
                break;
                // 如果下载完毕 安装
                case 1: {
                    // The installer is expected at appDirPath plus the task name plus .apk, so a
                    // task named Foo looks for appDirPath + "Foo.apk".
                    final String downloadPath = AppHelper.appDirPath + downloadTask.name + ".apk";
                    if (FileUtils.exists(downloadPath)) {
                        AppHelper.installApk(adapter.activity, downloadPath);
                    } else {
                        // If the file is gone, the record is deleted by URL and the task leaves
                        // the map, so the next tap on this row takes the no-task path and
                        // downloads again.
                        adapter.downloadDao.deleteByApkPath(downloadTask.url);
                        adapter.app.getAppInfoMap().remove(downloadTask.url);
                        // Hiding the action layout and restoring the download status icon gives
                        // the row its never-downloaded look.
                        holder.actionLayout.setVisibility(View.GONE);
                        holder.actionText.setText("下载");
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageResource(R.drawable.ic_download);
                        Toast.makeText(adapter.activity, "安装文件已丢失,请重新下载!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // 暂停转为下载
                case 2: {
                    // Case 2 continues the existing task with resumeDownload, while case 3 below
                    // starts it over with restartDownload; both need mounted storage but skip the
                    // Wi-Fi-only check.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionIcon.setImageResource(R.drawable.ic_pause);
                        // The action text shows the task's percentage from
                        // AppHelper.formatPercentOfStats as the transfer picks up.
                        holder.actionText.setText(AppHelper.formatPercentOfStats(downloadTask));
                        holder.statusIcon.setVisibility(View.GONE);
                        adapter.resumeDownload(downloadTask);
                        adapter.refreshActivity();
                    } else {
                        Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 3: {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionIcon.setImageResource(R.drawable.ic_pause);
                        holder.actionText.setText(AppHelper.formatPercentOfStats(downloadTask));
                        holder.statusIcon.setVisibility(View.GONE);
                        adapter.restartDownload(downloadTask);
                        adapter.refreshActivity();
                    } else {
                        Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // 如果已安装
                case 4: {
                    // The package's launch intent opens the installed app;
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity, and then nothing opens.
                    if (downloadTask.type == null) {
                        final Intent intentt = adapter.activity.getPackageManager().getLaunchIntentForPackage(downloadTask.packageName);
                        if (intentt != null) {
                            adapter.activity.startActivity(intentt);
                        }
                        // A task with no type is launched anyway and then takes appInfo's type, so
                        // later taps go through the type check below.
                        downloadTask.type = appInfo.type;
                    } else if (!downloadTask.type.equals("theme")) {
                        final Intent intentt = adapter.activity.getPackageManager().getLaunchIntentForPackage(downloadTask.packageName);
                        if (intentt != null) {
                            adapter.activity.startActivity(intentt);
                        }

                    }
                }
                break;
                case 7:
                    // State 7 splits on the task id. Without an id, the task is refilled from
                    // appInfo and sent through the same Wi-Fi and storage checks as a new
                    // download; with an id, it restarts at once with no checks.
                    if (downloadTask.id == null) {

                        if (AppHelper.isWifiOnly(adapter.activity)) {
                            if (AppHelper.isWifiEnabled(adapter.activity)) {
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    // The existing task object is refilled in place, so the map
                                    // entry that already points to it sees the new field values.
                                    final Map<Integer, Long> bytesWritten = new HashMap<Integer, Long>();
                                    bytesWritten.put(Integer.valueOf(0), Long.valueOf(0L));
                                    downloadTask.name = appInfo.name;
                                    downloadTask.id = appInfo.id;
                                    downloadTask.url = appInfo.url;
                                    downloadTask.iconUrl = appInfo.iconUrl;
                                    downloadTask.type = appInfo.type;
                                    downloadTask.sizeText = appInfo.size;
                                    downloadTask.versionName = appInfo.versionName;
                                    downloadTask.versionName = appInfo.versionName;
                                    downloadTask.packageName = appInfo.packageName;
                                    downloadTask.name = appInfo.name;
                                    downloadTask.sizeText = appInfo.size;
                                    downloadTask.rating = appInfo.rating;
                                    downloadTask.remark = appInfo.remark;
                                    // The record is saved with the state the task already had,
                                    // here 7, rather than a fresh one.
                                    adapter.downloadDao.saveThreadDownload(downloadTask, bytesWritten, downloadTask.state);
                                    adapter.restartDownload(downloadTask);
                                    holder.progressBar.setProgress(0.0F);
                                    holder.actionLayout.setVisibility(View.VISIBLE);
                                    holder.actionIcon.setImageResource(R.drawable.ic_pause);
                                    holder.statusIcon.setVisibility(View.GONE);
                                    adapter.refreshActivity();
                                } else {
                                    Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                adapter.showWifiWarning(downloadTask);
                            }
                        } else {// Not WIFI ONLY
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                final Map<Integer, Long> bytesWritten = new HashMap<Integer, Long>();
                                bytesWritten.put(Integer.valueOf(0), Long.valueOf(0L));
                                downloadTask.name = appInfo.name;
                                downloadTask.id = appInfo.id;
                                downloadTask.url = appInfo.url;
                                downloadTask.iconUrl = appInfo.iconUrl;
                                downloadTask.type = appInfo.type;
                                downloadTask.sizeText = appInfo.size;
                                downloadTask.versionName = appInfo.versionName;
                                downloadTask.versionName = appInfo.versionName;
                                downloadTask.packageName = appInfo.packageName;
                                downloadTask.name = appInfo.name;
                                downloadTask.sizeText = appInfo.size;
                                downloadTask.rating = appInfo.rating;
                                downloadTask.remark = appInfo.remark;
                                adapter.downloadDao.saveThreadDownload(downloadTask, bytesWritten, downloadTask.state);
                                // Only this branch also writes 0 to the loadstatus column of the
                                // row whose apkpath equals the task URL before restarting.
                                adapter.downloadDao.updateIntColumn("apkpath", downloadTask.url, "loadstatus", 0);
                                adapter.restartDownload(downloadTask);
                                holder.progressBar.setProgress(0.0F);
                                holder.actionLayout.setVisibility(View.VISIBLE);
                                holder.actionIcon.setImageResource(R.drawable.ic_pause);
                                holder.actionText.setText(AppHelper.formatPercentOfStats(downloadTask));
                                holder.statusIcon.setVisibility(View.GONE);
                                adapter.refreshActivity();

                            } else {
                                Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        // With an id already set, the task restarts directly and the action text
                        // shows 下载; no Wi-Fi or storage check runs here.
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionIcon.setImageResource(R.drawable.ic_pause);
                        holder.actionText.setText("下载");
                        holder.statusIcon.setVisibility(View.GONE);
                        adapter.restartDownload(downloadTask);
                        adapter.refreshActivity();

                    }

                    break;
                // Any state not listed, such as 5 or 6, takes the same id-based split as case 7,
                // refilling and restarting the task, but never updates the loadstatus column.
                default: {
                    if (downloadTask.id == null) {

                        if (AppHelper.isWifiOnly(adapter.activity)) {
                            if (AppHelper.isWifiEnabled(adapter.activity)) {
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    final Map<Integer, Long> bytesWritten = new HashMap<Integer, Long>();
                                    bytesWritten.put(Integer.valueOf(0), Long.valueOf(0L));
                                    downloadTask.name = appInfo.name;
                                    downloadTask.id = appInfo.id;
                                    downloadTask.url = appInfo.url;
                                    downloadTask.iconUrl = appInfo.iconUrl;
                                    downloadTask.type = appInfo.type;
                                    downloadTask.sizeText = appInfo.size;
                                    downloadTask.versionName = appInfo.versionName;
                                    downloadTask.versionName = appInfo.versionName;
                                    downloadTask.packageName = appInfo.packageName;
                                    downloadTask.name = appInfo.name;
                                    downloadTask.sizeText = appInfo.size;
                                    downloadTask.rating = appInfo.rating;
                                    downloadTask.remark = appInfo.remark;
                                    adapter.downloadDao.saveThreadDownload(downloadTask, bytesWritten, downloadTask.state);
                                    // As in case 7, the record is saved with the unlisted state
                                    // value the task already had, just before restartDownload
                                    // runs.
                                    adapter.restartDownload(downloadTask);
                                    holder.progressBar.setProgress(0.0F);
                                    holder.actionLayout.setVisibility(View.VISIBLE);
                                    holder.actionIcon.setImageResource(R.drawable.ic_pause);
                                    holder.actionText.setText(AppHelper.formatPercentOfStats(downloadTask));
                                    holder.statusIcon.setVisibility(View.GONE);
                                    adapter.refreshActivity();
                                } else {
                                    Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                adapter.showWifiWarning(downloadTask);
                            }
                        } else {// Not WIFI ONLY
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                final Map<Integer, Long> bytesWritten = new HashMap<Integer, Long>();
                                bytesWritten.put(Integer.valueOf(0), Long.valueOf(0L));
                                downloadTask.name = appInfo.name;
                                downloadTask.id = appInfo.id;
                                downloadTask.url = appInfo.url;
                                downloadTask.iconUrl = appInfo.iconUrl;
                                downloadTask.type = appInfo.type;
                                downloadTask.sizeText = appInfo.size;
                                downloadTask.versionName = appInfo.versionName;
                                downloadTask.versionName = appInfo.versionName;
                                downloadTask.packageName = appInfo.packageName;
                                downloadTask.name = appInfo.name;
                                downloadTask.sizeText = appInfo.size;
                                downloadTask.rating = appInfo.rating;
                                downloadTask.remark = appInfo.remark;
                                adapter.downloadDao.saveThreadDownload(downloadTask, bytesWritten, downloadTask.state);
                                adapter.restartDownload(downloadTask);
                                holder.progressBar.setProgress(0.0F);
                                holder.actionLayout.setVisibility(View.VISIBLE);
                                holder.actionIcon.setImageResource(R.drawable.ic_pause);
                                holder.actionText.setText(AppHelper.formatPercentOfStats(downloadTask));
                                holder.statusIcon.setVisibility(View.GONE);
                                adapter.refreshActivity();

                            } else {
                                Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        // As in case 7, a task with an id restarts at once with 下载 as the action
                        // text and no Wi-Fi or storage check.
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionIcon.setImageResource(R.drawable.ic_pause);
                        holder.actionText.setText("下载");
                        holder.statusIcon.setVisibility(View.GONE);
                        adapter.restartDownload(downloadTask);
                        adapter.refreshActivity();

                    }
                }
                break;
            }
        }
    }
}
