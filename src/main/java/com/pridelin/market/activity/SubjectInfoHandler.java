/*
 * Handles the outcome of the category load. what 0 shows suggestNullText and hides the loading
 * layout. what 1 reveals subjectInfoLayout, stores msg.obj as subjectInfo and binds it, which may
 * start the two app-row tasks. Other codes are ignored.
 */
package com.pridelin.market.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Map;

class SubjectInfoHandler extends Handler {
	final SubjectFragment fragment;
	
	SubjectInfoHandler(SubjectFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			fragment.suggestNullText.setVisibility(View.VISIBLE);
			fragment.suggestLoadingLayout.setVisibility(View.GONE);
			break;
		case 1:
			fragment.subjectInfoLayout.setVisibility(View.VISIBLE);
			fragment.suggestLoadingLayout.setVisibility(View.GONE);
			fragment.subjectInfo = (Map) msg.obj;
			fragment.bindSubjectInfo(fragment.subjectInfo);
			break;
		default:
			break;
		}
	}
}
