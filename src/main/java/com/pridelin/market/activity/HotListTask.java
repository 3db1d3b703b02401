/*
 * Loads the app list for the subject entry keyed "16" in the background and caches it under
 * typeKey(2) in the application's lookup map. It then tells bottomSpreadHandler the outcome: what
 * 1 with the list, or what 0 when nothing was loaded.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Message;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.model.SubjectInfo;

import java.util.ArrayList;

class HotListTask extends AsyncTask<Integer, Long, ArrayList> {

	final SubjectFragment activity;
	
	HotListTask(SubjectFragment sf) {
		this.activity = sf;
	}
	
	protected ArrayList loadList(Integer... params) {
		// Without the subject map there is no URL to fetch, so the task ends with null and the
		// handler receives what 0.
		if (activity.subjectInfo == null) {
			return null;
		}
		SubjectInfo info = activity.subjectInfo.get("16");
		String url = info.url;
		DebugLog.error("35hwm", "");
		ArrayList apps = AppHelper.fetchAppsData(activity.context, url);
		return apps;
	}
	
	protected void deliverList(ArrayList apps) {
		super.onPostExecute(apps);
		// An existing cache entry is updated in place so its other fields survive; putLookup runs
		// on both paths.
		AppListResult result = (AppListResult)activity.app.getLookupMap().get(activity.typeKey(2));
		if (apps != null) {
			if (result == null) {
				result = new AppListResult();
				result.apps = apps;
				activity.app.putLookup(activity.typeKey(2), result);
			} else {
				result.apps = apps;
				activity.app.putLookup(activity.typeKey(2), result);
			}	
			Message msg1 = new Message();
			msg1.what = 1;
			msg1.obj = apps;
			activity.bottomSpreadHandler.sendMessage(msg1);
		} else{
			Message msg1 = new Message();
			msg1.what = 0;
			activity.bottomSpreadHandler.sendMessage(msg1);
		}
	}
	
	protected ArrayList doInBackground(Integer... params) {
		return loadList(params);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(ArrayList apps) {
		deliverList(apps);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
