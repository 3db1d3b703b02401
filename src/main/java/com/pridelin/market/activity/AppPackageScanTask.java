/*
 * Background scan of external storage for APK files, streaming each new one to the package list as
 * it is found. scanInBackground walks the directory tree recursively. Every archive the package
 * manager can parse becomes a SearchItem, is recorded in the application's list and is published
 * as progress. addScannedPackage adds each published item to the adapter on the UI thread, and
 * updateEmptyView shows the empty text if nothing was added. A private cancelled flag stops the
 * walk between files.
 */
package com.pridelin.market.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.pridelin.market.control.DebugLog;
import com.pridelin.market.util.SearchItem;

import java.io.File;

/**
 * 后台扫描包
 * 
 * 
 */
class AppPackageScanTask extends AsyncTask {
	final AppPackageManage activity;
	/**
	 * Checked before each file, so the recursive walk stops soon after onCancelled has run.
	 */
	private boolean cancelled = false;

	AppPackageScanTask(AppPackageManage apppackageman) {
		super();
		this.activity = apppackageman;
	}
	protected Void scanInBackground(Integer[] params) {
		scanDirectory(Environment.getExternalStorageDirectory());
		return null;
	}
	/**
	 * 扫描程序目录
	 */
	public void scanDirectory(File dir) {
		// listFiles returns null for unreadable paths, which simply ends this branch.
		File[] files = dir.listFiles();
		if (files != null) {
			int i = 0;
			while ((i < files.length) && (!cancelled)) {
				// Subdirectories are walked depth-first before the next sibling is examined.
				if (files[i].isDirectory())
					scanDirectory(files[i]);
				else if (files[i].getName().toLowerCase()
						.endsWith(".apk")) {
					SearchItem item = new SearchItem();
					String name = files[i].getName();
					String path = files[i].getAbsolutePath();
					PackageManager packageManager = activity.activity
							.getPackageManager();
					PackageInfo packageInfo = packageManager
							.getPackageArchiveInfo(path, 1);
					// Archives the package manager cannot parse return null and are skipped.
					if (packageInfo != null) {
						ApplicationInfo appInfo = packageInfo.applicationInfo;
						// Pointing sourceDir and publicSourceDir at the archive lets loadIcon read
						// the icon from an APK that isn't installed.
						appInfo.sourceDir = path;
						appInfo.publicSourceDir = path;
						item.setIcon(appInfo
								.loadIcon(packageManager));
						String packageName = packageInfo.packageName;
						item.setTitle(packageName);
						item.setSummary(files[i].getAbsolutePath());
						// Fields are reused: url holds versionName, position the versionCode,
						// remark the size, detail the modified date, count the install status and
						// summary the path.
						item.setUrl(packageInfo.versionName);
						int j = packageInfo.versionCode;
						item.setPosition(j);
						item.setDetail(activity.getFileModifiedDate(path));
						String size = activity.readFileSize(path);
						item.setRemark(size);
						item.setLabel(name);
						int k = activity.getInstallStatus(packageManager, packageName,
								j, size);
						item.setCount(k);
						// Both branches add the item only if its path is not already a key in the
						// application's util map; an empty map accepts every item.
						if (activity.app.getUtilMap().isEmpty()) {
							activity.app.addSearchItem(item);
							// publishProgress hands the item to onProgressUpdate on the UI thread.
							publishProgress(new SearchItem[] { item });
						} else if (!activity.app.getUtilMap().containsKey(
								item.summary)) {
							activity.app.addSearchItem(item);
							publishProgress(new SearchItem[] { item });
						}
					}
				}
				++i;
			}
		}
	}

	/**
	 * Runs after the walk ends; the empty text reflects the adapter count at that moment.
	 */
	protected void updateEmptyView(Void result) {
		super.onPostExecute(result);
		if (activity.adapter.getCount() == 0)
			activity.emptyText.setVisibility(View.VISIBLE);
		else
			activity.emptyText.setVisibility(View.GONE);
	}
	protected void addScannedPackage(SearchItem[] items) {
		super.onProgressUpdate(items);
		DebugLog.error("vvv", "mPackgesAdpter isCancelled()=" + isCancelled());
		// isCancelled reflects AsyncTask.cancel. Items that were published before a cancel and
		// then arrive are dropped here.
		if(isCancelled()){
			return;
		}
		// Each publish in this task carries exactly one item.
		SearchItem i = items[0];
		activity.adapter.addItem(i);
		activity.adapter.notifyDataSetChanged();
	}


	@Override
	protected Object doInBackground(Object... params) {
		return scanInBackground((Integer[]) params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Only the private flag is set here, so calling onCancelled directly stops the walk
		// without AsyncTask's own cancel.
		cancelled = true;
	}

	@Override
	protected void onPostExecute(Object result) {
		updateEmptyView((Void) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		addScannedPackage((SearchItem[]) values);
	}

}
