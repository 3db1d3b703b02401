/*
 * Loads one page of the app list for the current AppClassifyHot type in the background and merges
 * it into the owner's per-type dataCache. onPreExecute sets owner.loading, which the scroll
 * listener checks before starting another page. doInBackground fetches only pages that are not yet
 * cached. onPostExecute grows the cache entry, and it updates the views only if the user is still
 * on this type.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

class AppClassifyHotPageLoadTask extends
		AsyncTask<Integer, Void, ArrayList> {

	final AppClassifyHot owner;
	int page;
	boolean refresh;
	boolean fetching;
	boolean replaceAdapter;
	String cacheKey;
	String urlTemplate;
	boolean failed;

	AppClassifyHotPageLoadTask(AppClassifyHot appClassifyHot,
			boolean refresh, boolean replaceAdapter, String cacheKey) {
		this.owner = appClassifyHot;
		this.refresh = refresh;
		this.replaceAdapter = replaceAdapter;
		this.cacheKey = cacheKey;
		// The template is fixed at construction from the type that is current at that moment.
		this.urlTemplate = appClassifyHot.getUrlTemplate(AppClassifyHot.currentType);
	}

	@Override
	public ArrayList doInBackground(Integer... params) {
		page = params[0];
		ArrayList result = null;
		AppListResult info = owner.dataCache.get(cacheKey);
		// A page is fetched only if nothing is cached or the cached entry stops below it; e.g.
		// cached pageIndex 2 with page 2 requested skips the network and returns null.
		if (info == null || info.pageIndex < page) {
			fetching = true;
			final String searchString = String.format(
					urlTemplate, page);
			// Every failure is logged and marked as failed, which leaves result null.
			failed = true;
			try {
				result = AppHelper.fetchAppList(owner.context, searchString);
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
		}

		return result;
	}

	@Override
	public void onPostExecute(ArrayList result) {
		super.onPostExecute(result);

		AppListResult info = owner.dataCache.get(cacheKey);
		if (result != null) {
			if (info == null) {
				info = new AppListResult();
				info.apps = result;
				info.pageIndex = page;
				owner.dataCache.put(cacheKey, info);
			} else {
				info.apps.addAll(result);
				info.pageIndex = page;
			}
		} else if (fetching) {
			owner.hideGrayLoading();
		}
		// Results are cached even after a type switch, but the views change only when this key
		// matches the current type.
		String nowCacheKey = owner.getTypeName(AppClassifyHot.currentType);
		if (cacheKey.equals(nowCacheKey)) {
			owner.loadingLayout.setVisibility(View.GONE);
			owner.listView.setVisibility(View.VISIBLE);
			if (info == null) {
				owner.listAdapter.setItems(null);
				owner.listView.setVisibility(View.GONE);
				if (failed) {
					owner.networkFailLayout.setVisibility(View.VISIBLE);
				} else {
					owner.emptyText.setVisibility(View.VISIBLE);
				}
			} else {
				owner.listAdapter.setItems(info.apps);
				// Fewer than 10 items in total counts as a complete list, so the footer is hidden.
				if (info.apps.size() < 10) {
					owner.hideGrayLoading();
				}
			}
			if (replaceAdapter) {
				owner.listView.setAdapter(owner.listAdapter);
			} else {
				owner.listAdapter.notifyDataSetChanged();
			}
			owner.loading = false;
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		owner.loading = true;
		fetching = false;
		owner.emptyText.setVisibility(View.GONE);
		owner.networkFailLayout.setVisibility(View.GONE);
		if(refresh){
			owner.loaded = true;
			owner.loadingLayout.setVisibility(View.VISIBLE);
			owner.listView.setVisibility(View.GONE);
		}
	}

}
