/*
 * Handles the action button on an in-progress row by switching on the task's current state.
 * Depending on that state, it tells the in-app DownloadTask2 or the download service to pause or
 * resume, then writes the new state into the shared map and swaps the button icon. The listeners
 * map, keyed by url, links a row to its running DownloadTask2.
 */
package com.pridelin.market.activity;

import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.pridelin.market.R;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;

/**
 * Toggles a row between running and paused. Tasks with viewState 100 run in an in-app
 * DownloadTask2 on the app executor; others go through the download service.
 */
class StatusClickListener implements OnClickListener {

	final DownloadListAdapter adapter;
	private final DownloadTask task;
	private final DownloadViewHolder holder;

	StatusClickListener(final DownloadListAdapter adapter, final DownloadTask task, final DownloadViewHolder holder) {
		this.adapter = adapter;
		this.task = task;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// State 0 pauses the download: the task becomes state 2 and is saved, the manager's
		// pauseDownload is called, and the icon switches to continue.
		switch (task.state) {
		case 0:
			if (task.viewState == 100) {
				// If no DownloadTask2 is registered for the url, nothing is paused in-app, but the
				// state still moves to 2.
				final DownloadTask2 downloadTask = adapter.manager.app.getListeners().get(task.url);
				if (downloadTask != null)
					downloadTask.markWaiting();
				DebugLog.error("tag", "tree this is run pause it1");
			} else {
				adapter.stopTask(task);
				DebugLog.verbose("tag", "tree this is run pause it2");
			}

			task.state = 2;
			adapter.manager.app.getAppInfoMap().put(task.url, task);
			adapter.manager.pauseDownload(task);
			holder.actionButton.setBackgroundResource(R.drawable.ic_goon_downloadmanager);

			break;
		// State 6 keeps its state; the click only re-saves the task and shows the wait icon.
		case 6:
			task.state = 6;
			adapter.manager.app.getAppInfoMap().put(task.url, task);
			holder.actionButton.setBackgroundResource(R.drawable.ic_wait_downloadmanager);
			break;
		case 2:
			// State 2 resumes only while external storage is mounted. Otherwise a toast asks for
			// an SD card, and the state stays 2.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				if (task.viewState == 100) {
					DebugLog.error("tag", "tree this is download in thread");
					// An existing DownloadTask2 is resumed. Otherwise a new one is submitted to
					// the app executor and registered under the url, so later clicks and
					// TmpFileCancelThread can find it.
					DownloadTask2 downloadTask = adapter.manager.app.getListeners().get(task.url);
					if (null != downloadTask) {
						downloadTask.resumeWaiting();
					} else {
						downloadTask = new DownloadTask2(adapter.activity, task);
						adapter.manager.app.getExecutor().submit(downloadTask);
						adapter.manager.app.getListeners().put(task.url, downloadTask);
						adapter.manager.app.getAppInfoMap().put(task.url, task);
					}
				} else {
					DebugLog.error("tag", "tree this is download in task 0000000");
					adapter.startTask(task);
				}
				task.state = 0;
				adapter.manager.app.getAppInfoMap().put(task.url, task);
				holder.actionButton.setBackgroundResource(R.drawable.ic_pause_downloadmanager);
			} else {
				Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
			}

			break;

		// State 3 only switches the icon to pause when storage is mounted; the task's state and
		// the service are left as they are.
		case 3:
			state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				holder.actionButton.setBackgroundResource(R.drawable.ic_pause_downloadmanager);
			} else {
				Toast.makeText(adapter.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

}
