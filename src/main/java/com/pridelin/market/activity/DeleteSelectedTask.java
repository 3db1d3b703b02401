/*
 * Deletes package files on a background thread while a horizontal progress dialog counts through
 * them, then updates the batch activity's lists on the UI thread. The constructor copies the
 * checked count from checkedMap into activity.status. That value sets both the dialog maximum and
 * how many list entries removeSelected processes. finishDelete then drops only the items that were
 * actually deleted.
 */
package com.pridelin.market.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.pridelin.market.R;
import com.pridelin.market.download.FileUtils;
import com.pridelin.market.util.SearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除选中项的任务
 */
class DeleteSelectedTask extends AsyncTask<List<SearchItem>, Integer, List<SearchItem>> {

	ProgressDialog progressDialog;
	final AppPackageManageBatch activity;


	public DeleteSelectedTask(final AppPackageManageBatch activity, Context context) {
		this.activity = activity;
		// This is recorded before execution; removeSelected loops exactly this many times, so the
		// dialog reaches its maximum.
		activity.status = activity.checkedMap.size();//选中项总数
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMax(activity.status);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在删除");
		progressDialog.show();
	}

	protected List<SearchItem> removeSelected(List<SearchItem>... lists) {
		List<SearchItem> removedItems = null;
		List<SearchItem> allItems = lists[0];
		removedItems = new ArrayList<SearchItem>();
		// Processes entries 0 to status-1 of the passed list, in list order.
		for (int i = 0; i < activity.status; i++) { //所有选中项都删完后才结束
			SearchItem item = allItems.get(i);
			String path = item.summary;
			if (FileUtils.exists(path)) { //只有文件存在才删
				if (FileUtils.deleteFile(path)) { //文件删除成功
					removedItems.add(item);
					activity.app.getUtilMap().remove(path); //删除内存记录
				}
			}
			// The step is counted whether or not the file was deleted, so the bar always ends at
			// status.
			progressDialog.incrementProgressBy(1);
		}
		return removedItems;
	}

	protected void finishDelete(List<SearchItem> removedItems) {
		progressDialog.dismiss();
		activity.checkedMap.clear(); //被选中的不一定被删成功，统一清空选中状态
		activity.selectedList.removeAll(removedItems); //删除所有文件删除成功的项
		activity.adapter.getItems().removeAll(removedItems); //删除所有文件删除成功的项
		activity.adapter.notifyDataSetChanged();
		if (activity.adapter.getCount() == 0) { //已经没有安装包时，转到下载列表中
			activity.emptyText.setVisibility(View.VISIBLE);
			activity.checkAllButton.setImageResource(R.drawable.ic_invertsl_apkmg);
			// Calling onCancelled directly sets the scan task's stopped flag, so its recursion
			// stops at the next entry.
			activity.loadTask.onCancelled(); //停止扫描
			
			Intent intent = new Intent();
			intent.setClass(activity, AppDownLoadManager.class);
			activity.startActivity(intent);
		} else {
			activity.emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	protected List<SearchItem> doInBackground(List<SearchItem>... params) {
		return removeSelected(params);
	}

	@Override
	protected void onPostExecute(List<SearchItem> result) {
		finishDelete(result);
	}
	
}
