/*
 * Handles results for the detail screen on the handler's thread. what 0 switches to the empty
 * state; what 1 stores the delivered AppInfo, sets the favorite label and starts the detail load.
 * Other codes are ignored.
 */
package com.pridelin.market.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pridelin.market.model.AppInfo;

class DetailHandler extends Handler {

	final AppSubjectDetail activity;
	
	DetailHandler(AppSubjectDetail asd) {
		this.activity = asd;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.suggestLoading.setVisibility(View.GONE);
			activity.suggestNull.setVisibility(View.VISIBLE);
			activity.bottomTool.setVisibility(View.GONE);
			activity.scrollView.setVisibility(View.GONE);
			break;
		case 1:
			// info must be assigned first because the favorite lookup below reads its id;
			// isFavoriteApp returning 1 counts as favorited.
			activity.info = (AppInfo) msg.obj;
			activity.favorited = activity.downloadHelper.isFavoriteApp(activity.info.id) == 1 ? true : false;
			if (activity.favorited) {
				activity.favoriteText.setText("已收藏");
			} else {
				activity.favoriteText.setText("收藏");
			}   
			activity.refreshTaskCount();
			activity.loadDetail();	
			break;
		default:
			break;
		}
	}

}
