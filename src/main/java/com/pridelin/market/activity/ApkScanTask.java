/*
 * Scans external storage for .apk files on a background thread and adds each one whose package
 * info can be read to the batch package-management list. scanDirectory recurses through folders,
 * builds a SearchItem and records it in the app-wide store, then publishes it. onProgressUpdate
 * appends the item to the adapter on the UI thread. onPostExecute shows the empty text when
 * nothing was added.
 */
package com.pridelin.market.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.pridelin.market.util.SearchItem;

import java.io.File;

/**
 * 扫描apk安装包任务
 */
class ApkScanTask extends AsyncTask<Integer, SearchItem, Void> {

	final AppPackageManageBatch activity;
	/**
	 * Each scanDirectory frame reads this between entries, so once it is true every level of the
	 * recursion leaves its loop. DeleteSelectedTask also calls onCancelled directly to set it.
	 */
	private boolean stopped = false;
	
	ApkScanTask(AppPackageManageBatch activity) {
		this.activity = activity;
	}

	protected Void scanInBackground(Integer... params) {
		scanDirectory(Environment.getExternalStorageDirectory());
		return null;
	}
	
	/**
	 * 递归扫描目录中的apk包，能读出包信息的才加入列表
	 */
	public void scanDirectory(File flag) {
		// listFiles returns null for unreadable folders and non-directories, which quietly ends
		// this branch.
		File[] files = flag.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (stopped) {
				break;
			}
			if (files[i].isDirectory()) {
				scanDirectory(files[i]);
			} else if (files[i].getName().toLowerCase().endsWith(".apk")) {
				SearchItem item = new SearchItem();
				String filaName = files[i].getName();
				String pathName = files[i].getAbsolutePath();
				PackageManager pm = activity.context.getPackageManager();
				// A null result means the file could not be parsed as a package, so it is skipped.
				PackageInfo info = pm.getPackageArchiveInfo(pathName, PackageManager.GET_ACTIVITIES);
				if (info != null) {
					ApplicationInfo appInfo = info.applicationInfo;
					// Pointing both source paths at the archive lets loadIcon read the icon from
					// the file itself.
					appInfo.sourceDir = pathName;
					appInfo.publicSourceDir = pathName;
					item.setIcon(appInfo.loadIcon(pm));
					
					String packageName = info.packageName;
					// The fields are reused as PackageManageAdapter.getView reads them: title is
					// the package name, summary the path, url the version name, position the
					// version code, remark the size, label the file name and count the install
					// status.
					item.setTitle(packageName);
					item.setSummary(files[i].getAbsolutePath());
					item.setUrl(info.versionName);
					int versionCode = info.versionCode;
					item.setPosition(versionCode);
					item.setDetail(activity.getFileModifiedDate(pathName));
					String fileSize = activity.readFileSize(pathName);
					item.setRemark(fileSize);
					item.setLabel(filaName);
					int installStatus = activity.getInstallStatus(pm, packageName, versionCode, fileSize); 
					item.setCount(installStatus);
					
					// Both branches do the same thing: the item is added and shown only when its
					// path is not already a key of the util map.
					if (activity.app.getUtilMap().isEmpty()) {
						activity.app.addSearchItem(item);
						publishProgress(item);
					} else if (!activity.app.getUtilMap().containsKey(item.summary)) {
						activity.app.addSearchItem(item);
						publishProgress(item);
					}
				}
			}
		}
	}
	
	protected void onScanFinished(Void result) {
		super.onPostExecute(result);
		if (activity.adapter.getCount() == 0) { //没有扫描到安装包时
			activity.emptyText.setVisibility(View.VISIBLE);
		} else {
			activity.emptyText.setVisibility(View.GONE);
		}
	}
	
	protected void showScannedApp(SearchItem... values) {
		super.onProgressUpdate(values);
		if (!isCancelled()) {
			// Each publishProgress call passes a single item, so only the first value is used.
			SearchItem entry = values[0];
			
			activity.adapter.addItem(entry);
			activity.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Void doInBackground(Integer... params) {
		return scanInBackground(params);
	}

	@Override
	protected void onCancelled() { //停止扫描
		super.onCancelled();
		stopped = true;
	}

	@Override
	protected void onPostExecute(Void result) {
		onScanFinished(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.packageList.setVisibility(View.VISIBLE);
		activity.emptyText.setVisibility(View.GONE);
	}

	@Override
	protected void onProgressUpdate(SearchItem... values) {
		showScannedApp(values);
	}

}
