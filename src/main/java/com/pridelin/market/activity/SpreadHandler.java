/*
 * Receives the spread app row. A message with what 1 stores msg.obj as the fragment's spreadList
 * and binds its eight slots, and other codes are ignored.
 */
package com.pridelin.market.activity;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class SpreadHandler extends Handler {
	final SubjectFragment fragment;
	
	SpreadHandler(SubjectFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			fragment.spreadList = (ArrayList) msg.obj;
			fragment.bindSpreadList(fragment.spreadList);
			break;
		}
	}
}
