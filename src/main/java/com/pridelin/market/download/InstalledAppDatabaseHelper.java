/*
 * Defines a single installedApp table with the same columns as the one in DatabaseHelper. onCreate
 * builds it, and onUpgrade drops it and rebuilds it only when the new version is 6.
 */
package com.pridelin.market.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InstalledAppDatabaseHelper extends SQLiteOpenHelper {
	private String installedAppSql = "CREATE TABLE IF NOT EXISTS installedApp (id integer primary key autoincrement,"
			+ "apkurl TEXT,packagename TEXT,version TEXT,appsize1 TEXT,appsize2 INTEGER,"
			+ "appInstallTime DATA,appname TEXT,comment  INTEGER,version_server INTEGER)";


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(installedAppSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS installedApp");
		if(newVersion == 6) {
			db.execSQL(installedAppSql);
		}
	}
	
	protected InstalledAppDatabaseHelper() {
		super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
	}

}
