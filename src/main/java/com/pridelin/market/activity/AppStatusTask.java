/*
 * Fetches an app's current info on a background thread from the URL in the activity's detailInfo,
 * then sends the outcome to the activity's handler as a Message: what 1 carrying the AppInfo, or
 * what 0 with no payload when the fetch returned null.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.os.Message;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppInfo;

class AppStatusTask extends AsyncTask<Integer, Long, AppInfo> {

	final AppSubjectDetail activity;
	
	AppStatusTask(AppSubjectDetail asd) {
		this.activity = asd;
	}
	
	/**
	 * Any params given to execute are ignored; the URL is always read from the activity.
	 */
	protected AppInfo loadStatus(Integer... params) {
		String url = activity.detailInfo.url;
		AppInfo status = AppHelper.fetchUpdateApps(activity.activity, url);
		return status;
	}
	
	protected void deliverStatus(AppInfo info) {
		super.onPostExecute(info);
		if (info != null) {
			Message msg2 = new Message();
			msg2.what = 1;
			msg2.obj = info;
			activity.handler.sendMessage(msg2);
		} else{
			Message msg2 = new Message();
			msg2.what = 0;
			activity.handler.sendMessage(msg2);
		}
	}
	
	protected AppInfo doInBackground(Integer... params) {
		return loadStatus(params);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(AppInfo info) {
		deliverStatus(info);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
