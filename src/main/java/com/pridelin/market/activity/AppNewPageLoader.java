/*
 * Background task that fetches one page of the new-apps list and merges it into the AppListResult
 * cached in the application lookup map. onPreExecute sets the activity's loadedFlag and hides the
 * empty and failure views. doInBackground calls loadPage with the page number, and onPostExecute
 * hands the list to showResult. loadPage skips the network when the cached result already holds
 * that page. showResult creates or extends the cached result under categoryKey, and only if the
 * activity still shows this category does it update the list, loading and failure views and clear
 * loadedFlag.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppListResult;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 加入loader的异步线程
 * 
 * 
 */
class AppNewPageLoader  extends AsyncTask {
	String categoryKey;
	final AppNew activity;
	boolean fetched;
	/**
	 * True when the request made by loadPage ended in an exception.
	 */
	boolean failed;
	int page;
	boolean replaceAdapter;
	boolean showLoading;

	AppNewPageLoader(AppNew appnew, boolean showLoading,
			boolean replaceAdapter, String catagoryKey) {
		activity = appnew;
		this.showLoading = showLoading;
		this.replaceAdapter = replaceAdapter;
		this.categoryKey = catagoryKey;
	}

	/**
	 * Returns null without a request when the cached pageIndex is already at or past the requested
	 * page. For example, cached pageIndex 2 and page 2 returns at once, and fetched stays false,
	 * so showResult won't hide the gray loading.
	 */
	protected ArrayList loadPage(Integer... params) {
		page = params[0];
		DebugLog.error("star1", "page:" + page);
		AppListResult result = (AppListResult) activity.application.getLookupMap()
				.get(activity.getTabName());
		if ((result != null) && (result.pageIndex >= page)) {
			return null;
		}
		fetched = true;
		// The activity's URL is a format pattern whose placeholder receives the page number.
		String url = String.format(activity.getUrl(),
				new Object[] { Integer.valueOf(page) });
		ArrayList items = null;
		// failed is set before the call and cleared only after fetchAppList returns, so any
		// exception leaves it true with items null.
		failed = true;
		try {
			items = AppHelper.fetchAppList(activity.context, url);
			failed = false;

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


		return items;
	}

	/**
	 * Runs on the UI thread with loadPage's result. A null list after a real request (fetched
	 * true) hides the gray loading indicator.
	 */
	protected void showResult(ArrayList items) {
		super.onPostExecute(items);

		AppListResult result = (AppListResult) activity.application.getLookupMap()
				.get(activity.getTabName());
		// Page count and total are refreshed from AppHelper after every load; AppNewScrollListener
		// reads pages to decide whether another page exists.
		activity.statsTracker.pages = AppHelper.getPages();
		activity.statsTracker.total = AppHelper.getTotal();
		if (items != null) {
			// The first page for this category creates the cached result; later pages append to it
			// and advance pageIndex.
			if (result == null) {
				result = new AppListResult();
				result.apps = items;
				result.pageIndex = page;
				activity.application.putLookup(categoryKey, result);

			} else {
				result.apps.addAll(items);
				result.pageIndex = page;
			}
		} else if (fetched) {
			activity.hideGrayLoading();
		}
		String tabName = activity.getTabName();
		// Views are touched only if the user is still on the tab this task was started for.
		if (categoryKey.equals(tabName)) {
			activity.loadingLayout.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
			// With no data at all, the network failure layout or the empty-suggestion view
			// replaces the list.
			if (result == null) {
				activity.adapter.setItemsAndKey(null, "NEW");
				activity.listView.setVisibility(View.GONE);
				if (failed) {
					activity.networkFailLayout.setVisibility(View.VISIBLE);
				} else {
					activity.suggestNullView.setVisibility(View.VISIBLE);
				}
			} else {
				activity.adapter.setItemsAndKey(result.apps, "NEW");
				// With fewer than 10 items cached in total, the gray loading footer is hidden.
				if (result.apps.size() < 10) {
					activity.hideGrayLoading();
				}
			}

			// replaceAdapter reattaches the adapter to the list; otherwise only a data-change
			// notification is sent.
			if (replaceAdapter) {
				DebugLog.error("tag", "tree apphot next page is notecho");
				activity.listView.setAdapter(activity.adapter);

			} else {
				activity.adapter.notifyDataSetChanged();
				DebugLog.error("tag", "tree apphot next page is refresh");
			}
			// Clearing loadedFlag lets the scroll listener start the next page. It is cleared only
			// when this category is shown; otherwise it stays true.
			activity.loadedFlag = false;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadPage((Integer) params[0]);
	}

	@Override
	protected void onPostExecute(Object items) {
		showResult((ArrayList) items);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// loadedFlag stays true until showResult clears it, which blocks overlapping page loads
		// from AppNewScrollListener.
		activity.loadedFlag = true;
		this.fetched = false;
		activity.suggestNullView.setVisibility(View.GONE);
		activity.networkFailLayout.setVisibility(View.GONE);
		// showLoading swaps the list for the full-screen loading layout. The scroll listener
		// passes false, so the list stays visible during page-by-page loads.
		if (showLoading) {
			activity.loadingFlag = true;
			activity.loadingLayout.setVisibility(View.VISIBLE);
			activity.listView.setVisibility(View.GONE);
		}
	}

}
