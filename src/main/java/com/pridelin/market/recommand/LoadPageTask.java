/*
 * Loads one numbered page of recommendations for RecommendDialog and merges it into the list that
 * MyApplication shares. While it runs, the dialog's firstLoading and pageLoading flags are true,
 * which makes loadPage refuse further requests. The background step builds the page URL, records
 * the server's page number and count in both the dialog and the application, and drops apps that
 * are installed or already in the shared list. The main-thread step appends the rest and
 * redisplays.
 */
package com.pridelin.market.recommand;

import android.util.Log;

import com.pridelin.market.MyApplication;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.asynctask.AsyncTaskEx;
import com.pridelin.market.util.DeviceUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class LoadPageTask extends AsyncTaskEx {

	final RecommendDialog dialog;

	public LoadPageTask(final RecommendDialog dialog) {
		super();
		this.dialog = dialog;
		// Flags are raised at construction, before execute, so a second loadPage call made before
		// this task starts is already refused.
		dialog.firstLoading = true;
		dialog.pageLoading = true;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return fetchPage((Integer[]) arg0);
	}

	protected ArrayList fetchPage(Integer... result) {
		ArrayList list = null;
		int id = result[0];
		DebugLog.error("tag", "tree this is id:" + id);
		// The page number fills the template's %d; for example, id 3 replaces %d with 3.
		String url = String.format(dialog.urlTemplate, id);

		DebugLog.error("tag", "tree this is url:" + url);
		try {
			RecommendResult data = AppHelper.fetchSearchResult(dialog.context, url);
			if (data != null) {
				list = data.items;
			}

			// These page fields drive the next-page checks in showRecommends and in the scroll
			// listener.
			dialog.totalPages = data.totalPage;
			dialog.curPage = data.curPage;

			dialog.app.setState(dialog.totalPages);
			dialog.app.setMode(dialog.curPage);

		} catch (SocketTimeoutException e) {

			DebugLog.error("tag", "kkkkk --->:" + e.toString());
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			DebugLog.error("tag", "kkkkk1 --->:" + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			DebugLog.error("tag", "kkkkk2 --->:" + e.toString());
			e.printStackTrace();
		} catch (JSONException e) {
			DebugLog.error("tag", "kkkkk3 --->:" + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			DebugLog.error("tag", "kkkkk4 --->:" + e.toString());
			e.printStackTrace();
		}

		if (list != null) {
			Iterator iterator = list.iterator();
			Log.e("tag", "tree hhhh run 000 ");
			while (iterator.hasNext()) {
				AppInfo info = (AppInfo) iterator.next();

				info.checked = true;

				if (DeviceUtils.isPackageInstalled(dialog.context, info.packageName)) {
					DebugLog.error("tag", "tree this is remove name:"
							+ info.name);
					iterator.remove();
				} else {

					// Matching on url against the already stored results keeps appended pages free
					// of duplicates.
					ArrayList items = dialog.app.getUpdateResults();
					if (list != null && items != null) {

						for (int i = 0; i < items.size(); i++) {
							AppInfo pk = (AppInfo) items.get(i);
							if (pk.url.equals(info.url)) {
								DebugLog.error("tag",
										"tree this need remove is name:"
												+ info.name);
								iterator.remove();
								break;
							}
						}

					}

				}

			}
		}

		return list;
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverPage((ArrayList) result);
	}

	protected void deliverPage(ArrayList result) {

		super.onPostExecute(result);
		// Flags are cleared even when the page failed, so another page can be requested.
		dialog.firstLoading = false;
		dialog.pageLoading = false;

		MyApplication.getInstance().setInBackground(true);
		if (result != null) {
			ArrayList items = dialog.app.getUpdateResults();

			if (items == null) {
				MyApplication.getInstance().setUpdateResults(result);
				dialog.showRecommends(result);
			} else {
				// Appends into the stored list itself rather than building a new one.
				items.addAll(result);
				MyApplication.getInstance().setUpdateResults(items);
				// showRecommends may chain another loadPage if the list still holds fewer than 15
				// items.
				dialog.showRecommends(items);
			}

			Log.e("tag", "成功获取数据");
		}

	}

}
