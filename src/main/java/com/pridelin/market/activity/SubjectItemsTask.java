/*
 * Fetches the entries for the child screen's item key in the background, caches them under the
 * screen's index in the application's lookup map, and hands them to the adapter. onPreExecute
 * shows only the loading layout. Success then shows the list, while a null result clears the
 * adapter and shows the empty text.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.model.SubjectInfo;

import java.util.ArrayList;

class SubjectItemsTask extends AsyncTask<Integer, Long, ArrayList<SubjectInfo>> {
	
	final AppSubjectChildItem activity;
	
	SubjectItemsTask(AppSubjectChildItem aps) {
		this.activity = aps;
	}
	
	protected ArrayList<SubjectInfo> loadItems(Integer... params) {
		ArrayList<SubjectInfo> list = AppHelper.fetchCategories(activity.context, activity.getItemKey());
		return list;
	}
	
	protected void deliverItems(ArrayList<SubjectInfo> sublist) {
		super.onPostExecute(sublist);
		// An existing cache entry is updated in place, and putLookup runs in both branches, so the
		// key is stored after every successful load.
		AppListResult result = (AppListResult)activity.app.getLookupMap().get(activity.getIndex());
		if (sublist != null) {
			if (result == null) {
				result = new AppListResult();
				result.apps = sublist;
				activity.app.putLookup(activity.getIndex(), result);
			} else {
				result.apps = sublist;
				activity.app.putLookup(activity.getIndex(), result);
			}
			// The adapter receives the same list object that sits in the cache, so changes to one
			// are seen by the other.
			activity.adapter.setItems(result.apps);
			activity.adapter.notifyDataSetChanged();
			activity.loadingLayout.setVisibility(View.GONE);
			activity.emptyTextView.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
		} else {
			activity.adapter.setItems(null);
			activity.adapter.notifyDataSetChanged();
			activity.loadingLayout.setVisibility(View.GONE);
			activity.listView.setVisibility(View.GONE);
			activity.emptyTextView.setVisibility(View.VISIBLE);
		} 
		activity.adapter.notifyDataSetChanged();			
	}
	
	protected ArrayList<SubjectInfo> doInBackground(Integer... params) {
		return loadItems(params);
	}
	
	@Override
	protected void onPostExecute(ArrayList<SubjectInfo> sublist) {
		deliverItems(sublist);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.emptyTextView.setVisibility(View.GONE);
		activity.loadingLayout.setVisibility(View.VISIBLE);
		activity.listView.setVisibility(View.GONE);
	}
	
}
