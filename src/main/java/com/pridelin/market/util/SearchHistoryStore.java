/*
 * Saves search queries with timestamps in a "history" table through SearchDbHelper and reads them
 * back. Each public method is synchronized on the store, gets its own database handle from the
 * helper and closes it in finally. Exceptions are logged and swallowed, so on failure callers see
 * 0, null or no effect.
 */
package com.pridelin.market.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.SearchDbHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStore {

	private Context context;
	private SQLiteDatabase database;
	private SearchDbHelper dbHelper;

	public SearchHistoryStore(Context context) {
		this.context = context;
		this.dbHelper = new SearchDbHelper(this.context);
		database = this.dbHelper.getWritableDatabase();
	}

	private String readString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	public synchronized int getHistoryCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("history", null, null, null,
					null, null, null);
			// Counts every row, repeated queries included, unlike getHistory, which drops the
			// repeats.
			return cursor != null ? cursor.getCount() : 0;
		} catch (Exception e) {
			Log.e("35hwm",
					"SuggestionDBManage insert cause=" + e.toString());
			return 0;
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public synchronized void addHistory(String search, long time) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("search", search);
			values.put("time", time);
			// Each call adds a new row even when the same query was saved before; repeats are
			// removed only when reading.
			db.insert("history", null, values);
		} catch (Exception e) {
			DebugLog.error("35hwm",
					"SuggestionDBManage insert cause=" + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public synchronized List getHistory() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List list = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Each distinct query text comes back once, newest time first.
			String sql = "SELECT DISTINCT search FROM history ORDER BY time desc";
			cursor = db.rawQuery(sql, null);
			// An empty table gives null rather than an empty list, so callers must check for null.
			if (cursor != null && cursor.getCount() != 0) {
				list = new ArrayList();
				while (cursor.moveToNext()) {
					String searh = readString(cursor, "search");
					list.add(searh);
				}
			}
			return list;
		} catch (Exception e) {
			DebugLog.error("35hwm",
					"SuggestionDBManage getSearchInfo cause=" + e.toString());
		} finally {
			if (db != null)
				db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public synchronized void clearHistory() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// A null where clause deletes every row in the table.
			db.delete("history", null, null);
		} catch (Exception e) {
			DebugLog.error("35hwm",
					"SuggestionDBManage clearHistory cause=" + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
