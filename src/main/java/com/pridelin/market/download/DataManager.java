/*
 * Builds a DatabaseHelper on the given activity and keeps it with the application instance and the
 * activity as context; nothing here opens the database.
 */
package com.pridelin.market.download;

import android.app.Activity;
import android.content.Context;

import com.pridelin.market.MyApplication;

public class DataManager {

	DatabaseHelper dbHelper;

	MyApplication app;
	Context context;

	public DataManager(Activity activity) {
		this.dbHelper = new DatabaseHelper(activity);
		this.app = MyApplication.getInstance();
		this.context = activity;
	}

}
