/*
 * Loads one app's detail off the UI thread and then fills the detail screen of the owning
 * AppDetailActivity. onPreExecute shows the loading view and hides the rest. doInBackground passes
 * the url to loadDetail. onPostExecute hands the result to showDetail, which either shows the
 * description, screenshots and bottom bar or switches to the empty state. Every UI change goes
 * through fields of the shared activity.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.model.AppDetail;

/**
 * 应用详情拉取数据的任务（异步）
 *
 */
class AppDetailLoadTask extends AsyncTask {
	final AppDetailActivity activity;
	AppDetailLoadTask(AppDetailActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Returns null without fetching when the url is null or empty, which makes showDetail show the
	 * empty state.
	 */
	public AppDetail loadDetail(String... args) {
		String url = args[0];
		AppDetail appDetail = null;
		if (!TextUtils.isEmpty(url)) {
			appDetail = AppHelper.fetchAppDetail(activity.context, url);
		}
		return appDetail;
	}
	
	public void showDetail(AppDetail appDetail) {
		super.onPostExecute(appDetail);
		if (appDetail != null) {
			if (TextUtils.isEmpty(appDetail.description)) {
				activity.contentText.setText("暂无描述");
			} else {
				activity.contentText.setText(appDetail.description);
				activity.contentText.setVisibility(View.VISIBLE);
				// Only a non-empty description gets the layout listener, which reads the line
				// count once the text has been laid out.
				activity.contentText.getViewTreeObserver().addOnGlobalLayoutListener(new DescriptionLayoutListener2(this));
			}
			activity.screenshotLoader.setItems(appDetail.screenshots);
			activity.screenshotLayout.populateViews(activity.screenshotLoader, appDetail.screenshotInfo);
			activity.updateButtonState();
			activity.suggestLoading.setVisibility(View.GONE);
			activity.suggestNull.setVisibility(View.GONE);
			activity.bottomTool.setVisibility(View.VISIBLE);
			activity.scrollView.setVisibility(View.VISIBLE);
			activity.screenshotLoader.notifyDataSetChanged();
		} else {
			activity.contentText.setText("暂无描述");
			activity.suggestLoading.setVisibility(View.GONE);
			activity.suggestNull.setVisibility(View.VISIBLE);
			activity.bottomTool.setVisibility(View.GONE);
			activity.scrollView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public Object doInBackground(Object... params) {
		// execute(url) on this raw task passes an Object[], so the url is taken out of it.
		return loadDetail((String) params[0]);
	}
	
	@Override
	public void onPostExecute(Object result) {
		showDetail((AppDetail) result);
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
