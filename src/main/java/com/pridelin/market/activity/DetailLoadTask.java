/*
 * Loads an app's detail record in the background, then fills the description, screenshots and
 * buttons of the detail screen. onPreExecute shows only the loading indicator. On success the
 * indicator and empty view are hidden and the toolbar and scroll view shown; on a null result the
 * empty view is shown instead.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppDetail;

class DetailLoadTask extends AsyncTask<String, Long, AppDetail> {

	final AppSubjectDetail activity;
	
	DetailLoadTask(AppSubjectDetail asd) {
		this.activity = asd;
	}
	
	/**
	 * The URL must be the first execute argument. A null or empty URL returns null without a
	 * network call, which takes the failure path in deliverDetail.
	 */
	public AppDetail loadDetail(String... params) {
		String url = params[0];
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		AppDetail detail = AppHelper.fetchAppDetail(activity.activity, url);	
		return detail;
	}
	
	public void deliverDetail(AppDetail detail) {
		super.onPostExecute(detail);
		if (detail != null) {
			if (TextUtils.isEmpty(detail.description)) {
				activity.appContentLong.setText("暂无描述");
			} else {
				activity.appContentLong.setText(detail.description);
				activity.appContentLong.setVisibility(View.VISIBLE);
				// The line-count listener is attached only when there is real text, so the expand
				// button is measured only against an actual description, not the placeholder.
				DescriptionLayoutListener listener = new DescriptionLayoutListener(this);
				activity.appContentLong.getViewTreeObserver().addOnGlobalLayoutListener(listener);
			}
			activity.contentListener.setImages(detail.screenshots);
			activity.screenShotLayout.populateViews(activity.contentListener, detail.screenshotInfo);
			activity.refreshButtons();
			activity.suggestLoading.setVisibility(View.GONE);
			activity.suggestNull.setVisibility(View.GONE);
			activity.bottomTool.setVisibility(View.VISIBLE);
			activity.scrollView.setVisibility(View.VISIBLE);
			// The adapter is notified last, after it has received the new screenshot list and the
			// screenshot layout has been populated.
			activity.contentListener.notifyDataSetChanged();			
		} else {
			activity.appContentLong.setText("暂无描述");
			activity.suggestLoading.setVisibility(View.GONE);
			activity.suggestNull.setVisibility(View.VISIBLE);
			activity.bottomTool.setVisibility(View.GONE);
			activity.scrollView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public AppDetail doInBackground(String... params) {
		return loadDetail(params); 
	}
	
	@Override
	public void onPostExecute(AppDetail detail) {
		deliverDetail(detail);
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		activity.suggestLoading.setVisibility(View.VISIBLE);
		activity.suggestNull.setVisibility(View.GONE);
		activity.bottomTool.setVisibility(View.GONE);
		activity.scrollView.setVisibility(View.GONE);
	}
	
}
