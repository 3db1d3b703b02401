/*
 * Loads the category map from a fixed JSON address in the background, caches it in the
 * application's lookup map under typeKey(0), and notifies subjectInfoHandler. Before the load the
 * subject info layout is hidden and the loading layout shown. A Message with what 1 and the map
 * follows success, and what 0 follows a null result.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.model.SubjectInfo;

import java.util.Map;

/*
 * load category data
 */
class CategoryDataTask extends AsyncTask<Integer, Long, Map> {

	final SubjectFragment activity;
	
	CategoryDataTask(SubjectFragment sf) {
		this.activity = sf;
	}
	
	protected Map loadCategories(Integer... params) {
		Map<String, SubjectInfo> categories = AppHelper.fetchCategoriesMap(activity.context, "http://setup.appstore.example/appdownload/catedata.json");
		return categories;
	}
	
	protected void deliverCategories(Map categories) {
		super.onPostExecute(categories);
		// The cached AppListResult may already hold an app list, so an existing entry is updated
		// in place rather than replaced; putLookup runs in both branches, so the key is stored
		// either way.
		AppListResult result = (AppListResult)activity.app.getLookupMap().get(activity.typeKey(0));
		if (categories != null) {
			if (result == null) {
				result = new AppListResult();
				result.categories = categories;
				activity.app.putLookup(activity.typeKey(0), result);
			} else {
				result.categories = categories;
				activity.app.putLookup(activity.typeKey(0), result);
			}
			Message msg1 = new Message();
			msg1.what = 1;
			msg1.obj = categories;
			activity.subjectInfoHandler.sendMessage(msg1);
		} else{
			Message msg1 = new Message();
			msg1.what = 0;
			activity.subjectInfoHandler.sendMessage(msg1);
		}
	}
	
	protected Map doInBackground(Integer... params) {
		return loadCategories(params);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Map categories) {
		deliverCategories(categories);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.subjectInfoLayout.setVisibility(View.GONE);
		activity.suggestLoadingLayout.setVisibility(View.VISIBLE);
	}
	
}
