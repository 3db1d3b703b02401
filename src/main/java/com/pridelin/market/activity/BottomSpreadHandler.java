/*
 * Receives the bottom app row. A message with what 1 stores msg.obj as the fragment's
 * bottomSpreadList and binds it, and other codes are ignored.
 */
package com.pridelin.market.activity;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class BottomSpreadHandler extends Handler {
	final SubjectFragment fragment;
	
	BottomSpreadHandler(SubjectFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			fragment.bottomSpreadList = (ArrayList) msg.obj;
			fragment.bindBottomSpreadList(fragment.bottomSpreadList);
			break;
		}
	}
}
