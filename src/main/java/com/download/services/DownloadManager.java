/*
 * Runs a worker thread that takes download tasks from a queue one at a time, moves each into the
 * downloading list, looks up its bean in the application's app-info map by URL and launches it.
 * Tasks sit in a waiting queue, a downloading list, a paused list or a finished list. allTasks
 * holds enqueued tasks until they are paused, cancelled, completed or removed, and its size feeds
 * the progress notification. Public calls change tasks by object or by URL, many of them under the
 * manager's lock. They write progress to DownloadDatabase and broadcast changes with action
 * com.download.activities.Download and an int type extra.
 */
package com.download.services;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import com.download.util.DownloadPrefs;
import com.download.util.DownloadUtils;
import com.download.util.StorageUtils;
import com.pridelin.market.MyApplication;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.FileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager extends Thread {

    /**
     * Waiting tasks; enqueueTask offers to it, run takes from it, and pauseAllTasks drains it.
     */
    private TaskQueue taskQueue;
    public Set pendingTaskIds;

    /**
     * Loop flag for run, checked before each take; startWorker sets it and stopManager clears it.
     */
    private volatile Boolean running = false;

    /**
     * Completed tasks, at most one per URL; only completeTask adds to it.
     */
    private List finishedTasks;
    /**
     * Paused tasks; pauseTask parks a newly built task for the URL here, not the stopped one.
     */
    List pausedTasks;
    public List allTasks;
    /**
     * Tasks the worker has launched; a task's index here is also its url slot in DownloadPrefs.
     */
    List downloadingTasks;
    DownloadDatabase taskStore;

    Context context;
    long timestamp;
    /**
     * Bean of the task the worker took last; saveCurrentProgress persists this bean.
     */
    com.pridelin.market.download.DownloadTask currentBean;
    MyApplication app;

    long lastActivityTime;

    int notificationCount = 0;

    /**
     * Does not start the thread; enqueueTask does so when the thread is not alive.
     */
    public DownloadManager(Context context) {
        this.context = context;
        app = MyApplication.getInstance();
        taskStore = new DownloadDatabase(this.context);
        taskQueue = new TaskQueue(this);
        downloadingTasks = new ArrayList();
        pausedTasks = new ArrayList();
        finishedTasks = new ArrayList();
        allTasks = new ArrayList();
        pendingTaskIds = new HashSet();
    }

    // 移除通知栏通知
    private void removeNotification(com.pridelin.market.download.DownloadTask beanDownload) {
        if (beanDownload != null) {
            DebugLog.error("ccc", "移除通知栏 beanDownload name=" + beanDownload.name + "   beanDownload serverid=" + beanDownload.id);
            AppHelper.cancelNotify(context, Integer.valueOf(beanDownload.id));
        }
    }

    // 入队
    synchronized private void enqueueTask(DownloadTask task) {
        // A URL already downloading, queued or paused is ignored. Otherwise the task joins the
        // queue and allTasks, the progress notification shows the new allTasks size and the app
        // name when a bean exists, and the worker starts if its thread is not alive.
        if (!isTaskQueued(task.getUrl())) {
            taskQueue.offer(task);
            allTasks.add(task);
            com.pridelin.market.download.DownloadTask beanDownload = (com.pridelin.market.download.DownloadTask) app.getAppInfoMap().get(task.getUrl());
            if (beanDownload != null) {
                AppHelper.showProgressNotify(context, allTasks.size(), beanDownload.name);
            }
            if (!isAlive()) {
                startWorker();
            }
            lastActivityTime = System.currentTimeMillis();
        }

    }

    /**
     * Each task gets its own TaskListener bound to this manager and saves into the shared storage
     * directory under the bean's name, which is null when the URL has no bean.
     */
    private DownloadTask createTask(String url) throws MalformedURLException {
        TaskListener tl = new TaskListener(this);
        return new DownloadTask(context, url, StorageUtils.storageDir, getTaskName(url), tl);
    }

    /**
     * Keeps the bytes already fetched: stores the task's downloaded size as the progress of thread
     * key 0 with state 2, then removes the bean's notification.
     */
    private void savePausedProgress(DownloadTask task) {
        if (task != null) {
            com.pridelin.market.download.DownloadTask beanDownload = (com.pridelin.market.download.DownloadTask) app.getAppInfoMap().get(task.getUrl());
            if (beanDownload != null) {
                beanDownload.state = 2;
                beanDownload.downloadedSize = task.getDownloadSize();
                Map datas = new HashMap();
                datas.put(0, beanDownload.downloadedSize);
                taskStore.updateThreadDownload(beanDownload, datas, beanDownload.state);
                removeNotification(beanDownload);
            }
        }
    }

    private String getTaskName(String task) {
        String name = null;
        com.pridelin.market.download.DownloadTask beanDownload = (com.pridelin.market.download.DownloadTask) app.getAppInfoMap().get(task);
        if (beanDownload != null) {
            name = beanDownload.name;
        }
        return name;
    }

    /**
     * Same record write as savePausedProgress, but the stored size becomes 0 and the notification
     * is left alone.
     */
    private void resetTaskProgress(DownloadTask task) {
        if (task != null) {
            com.pridelin.market.download.DownloadTask beanDownload = (com.pridelin.market.download.DownloadTask) app.getAppInfoMap().get(task.getUrl());
            if (beanDownload != null) {
                beanDownload.state = 2;
                beanDownload.downloadedSize = 0;
                Map datas = new HashMap();
                datas.put(0, beanDownload.downloadedSize);
                taskStore.updateThreadDownload(beanDownload, datas, beanDownload.state);
            }
        }
    }

    /**
     * Deletes the bean-named .apk and .tmp files under the app directory, zeroes the bean's size
     * and hands the bean back to the application; the type 9 broadcast still goes out when no bean
     * exists.
     */
    final void deleteTaskFiles(DownloadTask task) {
        com.pridelin.market.download.DownloadTask beanDownload = (com.pridelin.market.download.DownloadTask) app.getAppInfoMap().get(task.getUrl());
        if (beanDownload != null) {
            String filePath = AppHelper.appDirPath + beanDownload.name;
            String apkPath = filePath + ".apk";
            String tmpPath = filePath + ".tmp";
            FileUtils.deleteFile(apkPath);
            FileUtils.deleteFile(tmpPath);
            beanDownload.downloadedSize = 0;
            app.addDownloadTask(beanDownload);
        }
        Intent i = new Intent("com.download.activities.Download");
        i.putExtra("type", 9);
        i.putExtra("url", task.getUrl());
        context.sendBroadcast(i);
    }

    private void stopDownloadService() {
        Intent intent = new Intent(context, DownloadService.class);
        context.stopService(intent);
    }

    /**
     * A Thread can be started only once; a later call throws IllegalThreadStateException, which is
     * printed and swallowed while running stays true.
     */
    public void startWorker() {
        running = true;
        try {
            this.start();
        } catch (IllegalThreadStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only on a task that is currently downloading; it stops the task, frees its prefs slot,
     * drops it from both lists, refreshes the notification count and broadcasts type 4 with the
     * URL.
     */
    synchronized public void cancelTask(DownloadTask task) {
        if (downloadingTasks.contains(task)) {
            task.onCancelled();
            task.stopDownload();
            // The slot index must be read while the task is still in the list, before the remove
            // below.
            DownloadPrefs.clearUrl(context, downloadingTasks.indexOf(task));
            downloadingTasks.remove(task);
            allTasks.remove(task);
            AppHelper.updateDownloadNotify(context, allTasks.size());
            Intent preview = new Intent("com.download.activities.Download");
            preview.putExtra("type", 4);
            preview.putExtra("url", task.getUrl());
            context.sendBroadcast(preview);
        }

    }

    /**
     * Checks run in order: storage available, storage mounted, then fewer than 100 queued,
     * downloading and paused tasks; each failure shows a long toast and drops the URL. For example
     * 60 queued, 30 downloading and 10 paused total 100, so the add is refused. A malformed URL is
     * printed and ignored.
     */
    public void addTask(String url) {
        if (StorageUtils.isStorageAvailable()) {
            if (StorageUtils.isStorageMounted()) {
                if (getTotalCount() < 100) {
                    try {
                        enqueueTask(createTask(url));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "任务列表已满", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "SD卡不能读写", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "未发现SD卡", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Vibrate counts as silent too, so only the normal ringer mode returns false.
     */
    public boolean isSilentMode(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringtone = manager.getRingerMode();
        boolean isSilent = ringtone == AudioManager.RINGER_MODE_SILENT || ringtone == AudioManager.RINGER_MODE_VIBRATE;
        return isSilent;
    }

    public void stopManager() {
        running = false;
        pauseAllTasks();
    }

    /**
     * Stops the task through all four calls, removes it from the queue, allTasks and the
     * downloading list, then parks a newly built task for the same URL in pausedTasks, so a resume
     * enqueues an unstarted object. If rebuilding fails the stopped task itself is parked; a URL
     * already paused is not added twice.
     */
    synchronized public void pauseTask(DownloadTask task) {
        if (task != null) {
            task.onCancelled();
            task.stopDownload();
            task.setInterrupted(true);
            task.cancel(true);
            String url = task.getUrl();
            taskQueue.remove(task);
            allTasks.remove(task);
            downloadingTasks.remove(task);
            try {
                task = createTask(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            AppHelper.updateDownloadNotify(context, allTasks.size());
            if (!isPaused(url)) {
                pausedTasks.add(task);
            }

            DebugLog.info("tag", "tree pause list after remove size:" + downloadingTasks.size() + " mTaskQueue size:" + taskQueue.size() + " mPausetask size:" + pausedTasks.size());

        }
    }

    /**
     * Looks in the downloading list, the queue and the paused list; finished tasks are not
     * checked, so a finished URL can be added again.
     */
    public synchronized boolean isTaskQueued(String url) {
        for (int i = 0; i < downloadingTasks.size(); i++) {
            DownloadTask task = (DownloadTask) downloadingTasks.get(i);
            if (task.getUrl().equals(url)) {
                return true;
            }
        }

        for (int i = 0; i < taskQueue.size(); i++) {
            DownloadTask task = taskQueue.get(i);
            if (task.getUrl().equals(url)) {
                return true;
            }
        }

        for (int i = 0; i < pausedTasks.size(); i++) {
            DownloadTask task = (DownloadTask) pausedTasks.get(i);
            if (task.getUrl().equals(url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The paused list is left first so the duplicate check in enqueueTask no longer finds this
     * URL; in the other order the resume would be ignored.
     */
    synchronized public void resumeTask(DownloadTask task) {
        if (task != null) {
            pausedTasks.remove(task);
            enqueueTask(task);
            DebugLog.verbose("tag", "tree continue list after remove mPausing size():" + pausedTasks.size() + " add after mTaskQueue size:" + taskQueue.size() + " mDowning size" + downloadingTasks.size());
        }
    }

    /**
     * A downloading match has its file deleted and is cancelled, and the method returns at once;
     * otherwise matches are dropped from the queue and allTasks, and from the paused list.
     */
    synchronized public void removeTask(String url) {

        for (int i = 0; i < downloadingTasks.size(); i++) {
            DownloadTask task = (DownloadTask) downloadingTasks.get(i);
            if (task != null && task.getUrl().equals(url)) {
                File file = new File(StorageUtils.storageDir + DownloadUtils.getFileName(task.getUrl()));
                if (file.exists()) {
                    file.delete();
                }
                task.onCancelled();
                cancelTask(task);
                return;
            }
        }

        for (int i = 0; i < taskQueue.size(); i++) {
            DownloadTask task = taskQueue.get(i);
            if (task != null && task.getUrl().equals(url)) {
                taskQueue.remove(task);
                allTasks.remove(task);
            }
        }

        for (int i = 0; i < pausedTasks.size(); i++) {
            DownloadTask task = (DownloadTask) pausedTasks.get(i);
            if (task != null && task.getUrl().equals(url)) {
                pausedTasks.remove(task);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    synchronized public int getQueueSize() {
        return taskQueue.size();
    }

    /**
     * Each match first persists currentBean's progress, then goes through pauseTask, which moves
     * it to the paused list as a new task object.
     */
    synchronized public void pauseTaskByUrl(String url) {

        for (int i = 0; i < downloadingTasks.size(); i++) {
            DownloadTask task = (DownloadTask) downloadingTasks.get(i);
            if (task != null && task.getUrl().equals(url)) {
                saveCurrentProgress();
                pauseTask(task);
            }
        }

        DebugLog.verbose("tag", "tree this is pauseTask size:" + pausedTasks.size() + " continue size :" + downloadingTasks.size());

        for (int i = 0; i < taskQueue.size(); i++) {
            DownloadTask task = taskQueue.get(i);
            if (task != null && task.getUrl().equals(url)) {
                saveCurrentProgress();
                taskQueue.remove(task);
                pauseTask(task);
            }
        }
    }

    synchronized public int getFinishedCount() {
        return finishedTasks.size();
    }

    /**
     * Like cancelTask but without stopping the task or refreshing the notification; it broadcasts
     * type 1 instead.
     */
    synchronized public void removeDownloadingTask(DownloadTask task) {
        if (downloadingTasks.contains(task)) {
            DownloadPrefs.clearUrl(context, downloadingTasks.indexOf(task));
            downloadingTasks.remove(task);
            allTasks.remove(task);
            Intent i = new Intent("com.download.activities.Download");
            i.putExtra("type", 1);
            i.putExtra("url", task.getUrl());
            context.sendBroadcast(i);
        }
    }

    /**
     * Only for a downloading task: frees its prefs slot, records it as finished, drops it from
     * both lists, refreshes the count and broadcasts type 9.
     */
    synchronized public void completeTask(DownloadTask task) {
        if (downloadingTasks.contains(task)) {
            DownloadPrefs.clearUrl(context, downloadingTasks.indexOf(task));
            // Stays true unless a finished task with the same URL is found, keeping finishedTasks
            // free of duplicates.
            boolean isNull = true;
            for (int i = 0; i < finishedTasks.size(); i++) {
                DownloadTask ask = (DownloadTask) finishedTasks.get(i);
                if (ask.getUrl().equals(task.getUrl())) {
                    isNull = false;
                    break;
                }
            }
            if (isNull) {
                finishedTasks.add(task);
            }
            downloadingTasks.remove(task);
            allTasks.remove(task);
            AppHelper.updateDownloadNotify(context, allTasks.size());
            Intent i = new Intent("com.download.activities.Download");
            i.putExtra("type", 9);
            i.putExtra("url", task.getUrl());
            context.sendBroadcast(i);
        }
    }

    /**
     * A paused task with the URL is resumed; a URL already waiting in the queue is left alone;
     * otherwise, if the URL is not downloading either, it is added anew through addTask with its
     * storage and limit checks.
     */
    synchronized public void resumeTaskByUrl(String url) {
        boolean isRun = true;
        DebugLog.info("tag", "tree contineu list before remove ++++++++++++++++++downloading size:" + downloadingTasks.size() + "mPuse size:" + pausedTasks.size() + "task size:" + taskQueue.size());
        for (int i = 0; i < pausedTasks.size(); i++) {
            DownloadTask task = (DownloadTask) pausedTasks.get(i);
            if (task != null && task.getUrl().equals(url)) {
                resumeTask(task);
                isRun = false;
                DebugLog.error("tag", "task isRun" + i);
                break;
            }
        }
        for (int i = 0; i < taskQueue.size(); i++) {
            DownloadTask task = taskQueue.get(i);
            if (task.getUrl().equals(url)) {
                isRun = false;

            }
        }
        if (isRun) {
            DebugLog.error("tag", "tree list will this is addTask !!!!!!!!!!!!!!!!!!!!!!");
            if (!isTaskQueued(url)) {
                addTask(url);
            }
        }
    }

    synchronized public int getDownloadingCount() {
        return downloadingTasks.size();
    }

    public boolean isPaused(String url) {
        boolean isPaused = false;

        for (int i = 0; i < pausedTasks.size(); i++) {
            DownloadTask task = (DownloadTask) pausedTasks.get(i);
            if (task.getUrl().equals(url)) {
                isPaused = true;
                break;
            }
        }
        return isPaused;
    }

    synchronized public int getPausedCount() {
        return pausedTasks.size();
    }

    synchronized public int getTotalCount() {
        return getQueueSize() + getDownloadingCount() + getPausedCount();
    }

    /**
     * Queued tasks are polled out, their stored progress reset to 0, and they are not moved to the
     * paused list; downloading tasks get their progress saved with state 2 and are stopped but
     * stay in the downloading list. DownloadService is stopped last.
     */
    synchronized public void pauseAllTasks() {

        DebugLog.error("cobra", " will be pause all task and 等待列表长度 mTaskQueue size=" + taskQueue.size());
        // The count is fixed before the loop, so exactly that many polls are made.
        int length = taskQueue.size();
        // 等待队列部分删除
        for (int i = 0; i < length; i++) {
            DownloadTask task = taskQueue.poll();
            if (task != null) {
                com.pridelin.market.download.DownloadTask beanDownload = (com.pridelin.market.download.DownloadTask) app.getAppInfoMap().get(task.getUrl());
                if (beanDownload != null) {
                    DebugLog.error("ccc", " 等待列表应用名 mTaskQueue beanDownload name=" + beanDownload.name);
                }
                resetTaskProgress(task);
                taskQueue.remove(task);
            }
        }
        // 正在下载队列部分停止
        DebugLog.error("ccc", "正在下载列表长度  mDownloadingTasks size=" + downloadingTasks.size());
        for (int i = 0; i < downloadingTasks.size(); i++) {
            DownloadTask task = (DownloadTask) downloadingTasks.get(i);
            com.pridelin.market.download.DownloadTask beanDownload = (com.pridelin.market.download.DownloadTask) app.getAppInfoMap().get(task.getUrl());
            if (beanDownload != null) {
                DebugLog.error("ccc", "正在下载应用名  mDownloadingTasks beanDownload name=" + beanDownload.name);
            }
            if (task != null) {
                savePausedProgress(task);
                task.onCancelled();
                task.stopDownload();
            }
        }
        stopDownloadService();
    }

    synchronized public void decrementNotification() {
        DebugLog.error("tag", "remove notifi begin..." + (notificationCount - 1));
        notificationCount--;
        AppHelper.updateCompleteNotify(context, notificationCount);
    }

    /**
     * Persists currentBean's size as the progress of thread key 0 with its current state; the last
     * task the worker took must have had a bean, or currentBean is null.
     */
    public void saveCurrentProgress() {
        Map datas = new HashMap();
        datas.put(0, currentBean.downloadedSize);
        taskStore.updateThreadDownload(currentBean, datas, currentBean.state);
    }

    @Override
    public void run() {
        // With no Runnable passed at construction, Thread.run does nothing, so the loop below is
        // the whole job.
        super.run();

        while (running) {
            DownloadTask task = taskQueue.take();
            pendingTaskIds.remove(task);
            // The manager lock is held only for the list change, so take runs outside it.
            synchronized (this) {
                downloadingTasks.add(task);
            }
            currentBean = (com.pridelin.market.download.DownloadTask) app.getAppInfoMap().get(task.getUrl());
            // A URL with no bean is dropped, and the loop goes on to the next task.
            if (currentBean == null) {
                synchronized (this) {
                    downloadingTasks.remove(task);
                    allTasks.remove(task);
                }
                continue;
            }
            currentBean.statusCode = 101;
            currentBean.state = 0;
            app.addDownloadTask(currentBean);
            try {
                // From API level 11 each task gets its own single-thread pool; shutdown refuses
                // new work but lets the handed-over task finish, after which the pool's thread
                // ends. Older releases use execute.
                if (Build.VERSION.SDK_INT >= 11) {
                    ExecutorService executor = Executors.newFixedThreadPool(1);
                    task.executeOnExecutor(executor);
                    executor.shutdown();
                } else {
                    task.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
