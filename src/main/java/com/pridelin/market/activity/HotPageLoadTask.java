/*
 * Fetches one page of the hot app list in the background and merges it into the app's lookup cache
 * for the tab. onPreExecute sets pendingLoad and shows the loading views. loadPage skips pages
 * that are already cached and otherwise downloads the page through AppHelper. showPage appends the
 * items and updates the page totals, and it redraws the list only if this task's category is still
 * the tab on screen.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;

class HotPageLoadTask extends AsyncTask {

	boolean showLoading;
	boolean resetAdapter;
	final AppHot outer;
	String category;
	int page;
	/**
	 * fetching becomes true only when a request is actually made, which lets showPage tell a
	 * skipped cached page from a real fetch.
	 */
	boolean fetching;
	boolean failed;

	HotPageLoadTask(AppHot outer, boolean showLoading, boolean resetAdapter,
			String category) {
		super();
		this.outer = outer;
		this.showLoading = showLoading;
		this.resetAdapter = resetAdapter;
		this.category = category;
	}

	protected ArrayList loadPage(Integer... params) {
		page = params[0].intValue();
		AppListResult result = (AppListResult) outer.app.getLookupMap().get(
				outer.getTabName());
		if (result != null) {
			// Example: with pages 1 and 2 cached, pageIndex is 2, so a request for page 2 returns
			// null without a network call.
			if (result.pageIndex >= page)
				return null;
		}
		ArrayList list = null;
		fetching = true;
		String s = String.format(outer.getUrlTemplate(),
				new Object[] { Integer.valueOf(page) });
		// Any failure is logged and recorded in failed, and the task returns null.
		failed = true;
		try {
			list = AppHelper.fetchAppList(outer.context, s);
			failed = false;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	protected void showPage(ArrayList items) {
		super.onPostExecute(items);
		outer.hotDataStore.pages = AppHelper.getPages();
		outer.hotDataStore.total = AppHelper.getTotal();
		AppListResult result = (AppListResult) outer.app.getLookupMap().get(
				outer.getTabName());
		if (items != null) {
			// The first page creates the cache entry; later pages append their apps to it and move
			// pageIndex forward.
			if (result == null) {
				result = new AppListResult();
				result.apps = items;
				result.pageIndex = page;
				outer.app.putLookup(category, result);
			} else {
				result.apps.addAll(items);
				result.pageIndex = page;
			}
		} else if (fetching) {
			outer.hideGrayLoading();
		}
		String tab = outer.getTabName();
		// Results for a tab that is no longer shown are cached but not drawn.
		if (category.equals(tab)) {
			outer.loadingLayout.setVisibility(View.GONE);
			outer.hotList.setVisibility(View.VISIBLE);
			if (result == null) {
				outer.adapter.setItemsAndKey(null, "HOT");
				outer.hotList.setVisibility(View.GONE);
				if (failed)
					outer.networkFailLayout.setVisibility(View.VISIBLE);
				else
					outer.emptyText.setVisibility(View.VISIBLE);
			} else {
				outer.adapter.setItemsAndKey(result.apps, "HOT");
				// With fewer than 10 apps in the list, the footer loader is hidden.
				if (result.apps.size() < 10)
					outer.hideGrayLoading();
			}
			// setAdapter attaches the adapter again and resets the list's scroll position;
			// otherwise the list just redraws its new items.
			if (resetAdapter) {
				outer.hotList.setAdapter(outer.adapter);
			} else {
				outer.adapter.notifyDataSetChanged();
			}
			outer.pendingLoad = false;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadPage((Integer) params[0]);
	}

	@Override
	protected void onPostExecute(Object results) {
		showPage((ArrayList) results);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		outer.pendingLoad = true;
		fetching = false;
		outer.emptyText.setVisibility(View.GONE);
		outer.networkFailLayout.setVisibility(View.GONE);
		if (showLoading) {
			outer.loaded = true;
			outer.loadingLayout.setVisibility(View.VISIBLE);
			outer.hotList.setVisibility(View.GONE);
		}
		outer.footerLoadingLayout.setVisibility(View.VISIBLE);
	}
}
