/*
 * Logs the data string of package broadcasts that AppManageActivity registers it for, both whole
 * and split on colons.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppManageActivity$MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("tag", "receiver a broadcasr......");
		if (intent != null) {
			handleIntent(intent);
		}
	}

	public AppManageActivity$MyReceiver(AppManageActivity activity) {
		super();
		this.activity = activity;
	}

	public void handleIntent(Intent intent) {

		String data = intent.getDataString();
		// A package URI such as package:com.example.app splits into "package" and the package
		// name.
		String str[] = data.split(":");
		for (int i = 0; i < str.length; i++) {
			Log.e("tag", "tree this is :" + str[i]);
		}
		Log.e("tag", "tree this is get data:" + data);
	}
	
	final AppManageActivity activity;
}
