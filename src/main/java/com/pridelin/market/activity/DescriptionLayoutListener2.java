/*
 * Decides once, after the description text is laid out, whether the expand button is needed. While
 * the activity's initialized flag is set, it reads the line count, shows the button for four or
 * more lines and hides it otherwise. It then clears the flag so later layouts change nothing.
 */
package com.pridelin.market.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import com.pridelin.market.control.DebugLog;

/**
 * 应用描述换行监听器
 * 
 * @see AppDetailLoadTask
 *
 */
class DescriptionLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
	final AppDetailLoadTask task;
	
	DescriptionLayoutListener2(AppDetailLoadTask task){
		this.task = task;
	}
	
	@Override
	public void onGlobalLayout() {
		if (task.activity.initialized) {
			task.activity.contentLineCount = task.activity.contentText.getLineCount();
			DebugLog.error("vvv", "tree  this appdetail 1.lineConut=" + task.activity.contentLineCount);
			if (task.activity.contentLineCount >= 4) {
				task.activity.expandButton.setVisibility(View.VISIBLE);
			} else if (task.activity.contentLineCount < 4) {
				task.activity.expandButton.setVisibility(View.GONE);
			}
			task.activity.initialized = false;
		}
	}
}
