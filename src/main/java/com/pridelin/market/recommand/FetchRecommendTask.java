/*
 * Background fetch of the first recommendation feed for RecommadServer: it downloads and parses
 * the feed, records the page number and page count in MyApplication, marks every app as checked
 * and drops those already installed. On the main thread the filtered list becomes the
 * application's shared update results; if nothing was obtained, the service stops itself.
 */
package com.pridelin.market.recommand;

import android.os.AsyncTask;
import android.util.Log;

import com.pridelin.market.MyApplication;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppInfo;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class FetchRecommendTask extends AsyncTask {

	final RecommadServer service;

	public FetchRecommendTask(final RecommadServer service) {
		super();
		this.service = service;
	}

	protected ArrayList fetchRecommends(Void... arg0) {
		ArrayList list = null;
		// Any failure is only logged and leaves list null, which later stops the service.
		try {
			RecommendResult data = AppHelper.fetchSearchResult(service.context, service.feedUrl);
			if (data != null) {
				list = data.items;
				// setMode holds the current page and setState the page count; RecommendDialog
				// reads them back through getMode and getState.
				MyApplication.getInstance().setMode(data.curPage);
				MyApplication.getInstance().setState(data.totalPage);
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (list != null) {
			Log.e("tag", "tree hhhh run -000 ");

			// Iterator removal lets installed apps be dropped while the list is walked.
			Iterator iterator = list.iterator();
			Log.e("tag", "tree hhhh run 000 ");
			while (iterator.hasNext()) {

				AppInfo info = (AppInfo) iterator.next();
				info.checked = true;
				if (service.isPackageInstalled(info.packageName)) {
					Log.e("tag", "tree this is remove name:" + info.name);
					iterator.remove();
				}

			}

			Log.e("tag", "tree hhhh run 1111 ");
		}

		Log.e("tag", "tree hhhh run 3333 ");

		return list;
	}

	protected void deliverRecommends(ArrayList executeOnExecutor) {
		super.onPostExecute(executeOnExecutor);
		// Set whether or not data arrived; a non-null but empty list is still stored.
		MyApplication.getInstance().setInBackground(true);
		if (executeOnExecutor != null) {
			Log.e("tag", "成功获取数据");
			MyApplication.getInstance().setUpdateResults(executeOnExecutor);
		} else {
			Log.e("tag", "没有数据,关闭服务 ");
			service.stopSelf();
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return fetchRecommends((Void[]) arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverRecommends((ArrayList) result);
	}

}
