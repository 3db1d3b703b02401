package com.download.services;

import java.util.LinkedList;

/**
 * The tasks waiting for a download slot, in the order they came. take() hands the next one out
 * only while fewer than MAX_DOWNLOADING of the manager's tasks are downloading, so the rest wait
 * here as queued.
 */
public class TaskQueue {

    static final int MAX_DOWNLOADING = 3;

    private final DownloadManager manager;
    private final LinkedList<DownloadTask> tasks = new LinkedList<DownloadTask>();

    public TaskQueue(DownloadManager manager) {
        this.manager = manager;
    }

    public synchronized void offer(DownloadTask task) {
        tasks.offer(task);
    }

    public synchronized DownloadTask poll() {
        return tasks.poll();
    }

    /**
     * Blocks the manager's thread until a task is waiting and a slot is free. The check and the
     * poll hold the manager's lock, as its own methods do while they walk the queue; the wait
     * holds no lock, so the service can add and remove tasks meanwhile.
     */
    public DownloadTask take() {
        while (true) {
            synchronized (manager) {
                if (manager.getDownloadingCount() < MAX_DOWNLOADING && size() > 0) {
                    return poll();
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized DownloadTask get(int position) {
        return tasks.get(position);
    }

    public synchronized boolean remove(DownloadTask task) {
        return tasks.remove(task);
    }

    public synchronized int size() {
        return tasks.size();
    }
}
