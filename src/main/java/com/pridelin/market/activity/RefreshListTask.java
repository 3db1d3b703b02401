/*
 * Loads the download list off the UI thread and then shows it. doInBackground runs the adapter's
 * loadTasks, and onPostExecute passes the result to showResult. For a non-empty result, showResult
 * shows the list and its count. For a null or empty result, it shows the empty view, sets the
 * adapter's items to null and clears all notifications. The loading layout appears before the
 * query only when needsRefresh is false, and it is hidden after every result.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.download.DownloadTask;

import java.util.ArrayList;

class RefreshListTask extends AsyncTask<Integer, Integer, ArrayList<DownloadTask>> {

	final AppDownLoadManager manager;
	boolean fromCache;
	boolean forceRefresh;

	RefreshListTask(final AppDownLoadManager manager, final boolean fromCache, final boolean forceRefresh) {
		this.manager = manager;
		this.fromCache = fromCache;
		this.forceRefresh = forceRefresh;
	}

	protected ArrayList<DownloadTask> queryDownloads(Integer... params) {
		return manager.adapter.loadTasks();
	}

	protected void showResult(final ArrayList<DownloadTask> result) {
		super.onPostExecute(result);
		if (result != null && result.size() != 0) {
			manager.downList.setVisibility(View.VISIBLE);
			manager.suggestNullView.setVisibility(View.GONE);
			// pendingCount is the total number of rows in both sections, and the count label shows
			// it.
			manager.pendingCount = result.size();
			manager.appCountView.setText(String.valueOf(manager.pendingCount));
			manager.adapter.setItems(result);
			manager.adapter.notifyDataSetChanged();
		} else {
			manager.suggestNullView.setVisibility(View.VISIBLE);
			manager.downList.setVisibility(View.GONE);
			manager.pendingCount = 0;
			manager.appCountView.setText(String.valueOf(manager.pendingCount));
			manager.adapter.setItems(null);
			manager.adapter.notifyDataSetChanged();
			AppHelper.clearAllNotify(manager.activity);
		}

		manager.suggestLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	protected ArrayList<DownloadTask> doInBackground(Integer... params) {
		return queryDownloads(params);
	}

	@Override
	protected void onPostExecute(ArrayList<DownloadTask> result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!manager.needsRefresh) {
			manager.suggestLoadingLayout.setVisibility(View.VISIBLE);
		}
	}
}
