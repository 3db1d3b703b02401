/*
 * Fetches the apps for the subject entry keyed "12" in the background and caches them under
 * typeKey(1) in the application's lookup map. It then reports to spreadHandler: what 1 with the
 * list, or what 0 when nothing was loaded.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.model.SubjectInfo;

import java.util.ArrayList;

class RecommendListTask extends AsyncTask<Integer, Long, ArrayList> {

	final SubjectFragment activity;
	
	RecommendListTask(SubjectFragment sf) {
		this.activity = sf;
	}
	
	protected ArrayList loadList(Integer... params) {
		// A missing subject map and an empty URL both end with null, which deliverList turns into
		// a what 0 message.
		if (activity.subjectInfo == null) {
			return null;
		}
		SubjectInfo info = activity.subjectInfo.get("12");
		String url = info.url;
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		ArrayList apps = AppHelper.fetchAppsData(activity.context, url);
		return apps;
	}
	
	protected void deliverList(ArrayList apps) {
		super.onPostExecute(apps);
		// An existing cache entry is updated in place so its other fields survive; putLookup runs
		// on both paths.
		AppListResult result = (AppListResult)activity.app.getLookupMap().get(activity.typeKey(1));
		if (apps != null) {
			if (result == null) {
				result = new AppListResult();
				result.apps = apps;
				activity.app.putLookup(activity.typeKey(1), result);
			} else {
				result.apps = apps;
				activity.app.putLookup(activity.typeKey(1), result);
			}	
			Message msg1 = new Message();
			msg1.what = 1;
			msg1.obj = apps;
			activity.spreadHandler.sendMessage(msg1);
		} else{
			Message msg1 = new Message();
			msg1.what = 0;
			activity.spreadHandler.sendMessage(msg1);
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
