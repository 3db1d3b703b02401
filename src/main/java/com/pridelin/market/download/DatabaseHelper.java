/*
 * Opens the database temp.db at schema version 8 and defines three tables: duandian, installedApp
 * and userevaluate. onCreate builds all three on a fresh database. onUpgrade drops all three and
 * rebuilds them only when the target version is 8, so existing rows do not survive an upgrade.
 */
package com.pridelin.market.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridelin.market.control.DebugLog;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static DatabaseHelper instance = null;
	public Context context;
	/**
	 * Columns such as loadstatus, apkpath, threadid and loadlength sit in the same row as app
	 * fields like name, package, icon and appVersion.
	 */
	private String duandianTableSql = "CREATE TABLE IF NOT EXISTS duandian (id integer primary key autoincrement,"
			+ "loadstatus INTEGER, apkpath varchar(100), threadid INTEGER, loadlength INTEGER, size INTEGER, downmode INTEGER, "
			+ "name TEXT, package TEXT, detail TEXT, "
			+ "icon TEXT, type TEXT, paytype TEXT, rate TEXT, apptype TEXT, updatetime TEXT, hot TEXT, up TEXT, down TEXT, introduction TEXT, completedtime REAL, "
			+ "ignoreStatus INTEGER, ignoreIndex INTEGER, appVersion TEXT, appVersionCode INTEGER, comment INTEGER, "
			+ "sessionId TEXT, favorite_app INTEGER, app_size_string TEXT, "
			+ "theme_type TEXT, theme_picture TEXT )";
	private String renameTempSql = "alter table duandian rename to _temp_duandian";
	private String copyFromTempSql = "insert into duandian select *,'' from _temp_duandian";
	private String dropTempSql = "drop table _temp_duandian";

	
	public DatabaseHelper(Context context) {
		// The 8 here is the newVersion that onUpgrade receives, so changing it also needs the
		// check in onUpgrade to change, or the tables are dropped and not rebuilt.
		super(context, "temp.db", null, 8);
		
		this.context = context;
	}
	
	/**
	 * Also used by onUpgrade; IF NOT EXISTS keeps a repeat call from failing.
	 */
	private void createInstalledAppTable (SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS installedApp (id integer primary key autoincrement,"
				+ "apkurl TEXT,packagename TEXT,version TEXT,appsize1 TEXT,appsize2 INTEGER,"
				+ "appInstallTime DATA,appname TEXT,comment  INTEGER,version_server INTEGER)";
		db.execSQL(sql);
	}
	
	private void createUserEvaluateTable (SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS userevaluate (id integer primary key autoincrement,"
				+ "package TEXT,time DATA,content TEXT,comment  INTEGER,star  INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(duandianTableSql);
		createInstalledAppTable(db);
		createUserEvaluateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS installedApp");
		db.execSQL("DROP TABLE IF EXISTS duandian");
		db.execSQL("DROP TABLE IF EXISTS userevaluate");
		
		DebugLog.error("tag", "tree db version:"+newVersion);

		if(newVersion == 8) {
			db.execSQL(duandianTableSql);
			createInstalledAppTable(db);
			createUserEvaluateTable(db);
		}
	}
}
