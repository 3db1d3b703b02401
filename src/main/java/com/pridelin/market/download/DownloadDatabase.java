/*
 * Stores app-store download records, ignored and favourite flags, comment session ids and user
 * evaluations in a SQLite database reached through a DatabaseHelper. Most reads and writes go to
 * the table "duandian". Its rows are matched by the detail column, which holds the task or app id,
 * though some methods match by apkpath, package or name instead; evaluations live in the table
 * "userevaluate". Every public method is synchronized on the instance, and methods that touch the
 * database open a fresh handle and close it again, so no handle is kept between calls. The save
 * methods first call isDownloadExist or isAppExist, which open and close their own handle, and
 * then either update the matching row or insert a new one. Many methods poll the handle's lock
 * state in 10 ms sleeps before working, and exceptions are mostly caught, so callers get null,
 * default or unchanged results rather than errors.
 */
package com.pridelin.market.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.pridelin.market.activity.AppItemInfo;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.control.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DownloadDatabase {

	public static Object lock = new Object();

	Context context;
	/**
	 * Source of every database handle used below; each method asks it for a handle and closes that
	 * handle itself before returning.
	 */
	private DatabaseHelper helper;

	private InstalledAppDatabaseHelper installedHelper;

	/**
	 * Only the helper is created here; no database is opened until a method is called.
	 */
	public DownloadDatabase(Context context) {
		super();
		this.context = context;
		helper = new DatabaseHelper(context);
	}

	/**
	 * Reads every row of duandian into DownloadTask objects, column by column. Returns null when
	 * the table is empty. If a read fails after the list exists, the rows read so far are
	 * returned, and a failure before that returns null.
	 */
	public synchronized ArrayList<DownloadTask> getAllDownloads() {
		ArrayList<DownloadTask> briefs = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = helper.getReadableDatabase();
			// Spins in 10 ms steps while another thread holds the lock. An interrupt is only
			// printed and the loop keeps polling.
			while (database.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// No WHERE clause, so ignored-only and favourite-only entries written by saveAppInfo
			// or saveFavoriteApp come back too, with whatever download columns they hold.
			cursor = database.rawQuery("SELECT * FROM " + "duandian", null);

			// An empty result gives null, not an empty list, so callers must null-check before
			// iterating.
			if ((cursor == null) || (cursor.getCount() == 0))
				briefs = null;
			else {
				briefs = new ArrayList<DownloadTask>();
				while (cursor.moveToNext()) {
					DownloadTask brief = new DownloadTask();
					brief.downloadedSize = cursor.getLong(cursor
							.getColumnIndexOrThrow("loadlength"));
					brief.state = cursor
							.getInt(cursor
									.getColumnIndexOrThrow("loadstatus"));
					brief.url = cursor.getString(cursor
							.getColumnIndexOrThrow("apkpath"));
					brief.totalSize = cursor.getLong(cursor
							.getColumnIndexOrThrow("size"));
					brief.name = cursor.getString(cursor
							.getColumnIndexOrThrow("name"));
					brief.type = cursor.getString(cursor
							.getColumnIndexOrThrow("type"));
					brief.iconUrl = cursor.getString(cursor
							.getColumnIndexOrThrow("icon"));
					brief.id = cursor.getString(cursor
							.getColumnIndexOrThrow("detail"));
					brief.packageName = cursor.getString(cursor
							.getColumnIndexOrThrow("package"));
					brief.completedTime = cursor.getLong(cursor
							.getColumnIndexOrThrow("completedtime"));
					brief.ignoreStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("ignoreStatus"));
					brief.ignoreIndex = cursor.getInt(cursor
							.getColumnIndexOrThrow("ignoreIndex"));
					brief.versionCode = cursor.getInt(cursor
							.getColumnIndexOrThrow("appVersionCode"));
					brief.versionName = cursor.getString(cursor
							.getColumnIndexOrThrow("appVersion"));
					brief.rating = cursor.getString(cursor
							.getColumnIndexOrThrow("rate"));
					brief.hot = cursor.getString(cursor
							.getColumnIndexOrThrow("hot"));
					brief.themeType = cursor.getString(cursor
							.getColumnIndexOrThrow("theme_type"));
					brief.imageUrl = cursor.getString(cursor
							.getColumnIndexOrThrow("theme_picture"));
					brief.sizeText = cursor.getString(cursor
							.getColumnIndexOrThrow("app_size_string"));
					brief.downMode = cursor.getInt(cursor.getColumnIndexOrThrow("downmode"));
					// Each column is looked up with getColumnIndexOrThrow, so a missing column
					// throws on the first row and is logged by the catch below.
					briefs.add(brief);
				}

			}
		} catch (Exception e) {
			Log.e("hwm", "getAllData Exception e=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return briefs;
	}

	/**
	 * Upserts the metadata of a task under its id (the detail column), storing doloadstatus rather
	 * than brief.state. Neither branch writes loadlength, so an update keeps the stored downloaded
	 * size.
	 */
	public synchronized void saveDownload(DownloadTask brief, int doloadstatus) {
		SQLiteDatabase database = null;
		try {
			// The existence check opens and closes its own handle before this method opens the one
			// used for the write.
			if (isDownloadExist(brief)) {// 已存在
				database = helper.getWritableDatabase();
				while (true) {
					// Only the current-thread lock is polled here; an interrupt during the sleep
					// leaves the loop running.
					if (!database.isDbLockedByCurrentThread()) {
						ContentValues values = new ContentValues();
						values.put("apkpath", brief.url);
						values.put("loadstatus", doloadstatus);
						values.put("size", brief.totalSize);
						values.put("name", brief.name);
						values.put("icon", brief.iconUrl);
						values.put("detail", brief.id);
						values.put("appVersion", brief.versionName);
						values.put("appVersionCode", brief.versionCode);
						values.put("type", brief.type);
						values.put("package", brief.packageName);
						values.put("app_size_string", brief.sizeText);
						values.put("hot",brief.hot);
						values.put("rate",brief.rating);
						values.put("theme_type",brief.themeType);
						values.put("theme_picture",brief.imageUrl);
						// Every row whose detail equals brief.id is rewritten. A null id binds as
						// NULL, and since detail=NULL is never true, nothing changes.
						database.update("duandian", values,
								"detail=?", new String[] { brief.id });
						break;
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// Reached when no row has this id, including when brief.id is null, so repeated
				// calls with a null id keep adding rows.
				database = helper.getReadableDatabase();

				while (true) {
					if (!database.isDbLockedByCurrentThread()) {
						ContentValues values = new ContentValues();
						values.put("apkpath", brief.url);
						values.put("loadstatus", doloadstatus);
						values.put("size", brief.totalSize);
						values.put("name", brief.name);
						values.put("icon", brief.iconUrl);
						values.put("detail", brief.id);
						values.put("appVersion", brief.versionName);
						values.put("appVersionCode", brief.versionCode);
						values.put("type", brief.type);
						values.put("app_size_string", brief.sizeText);
						values.put("package", brief.packageName);
						values.put("hot",brief.hot);
						values.put("rate",brief.rating);
						values.put("theme_type",brief.themeType);
						values.put("theme_picture",brief.imageUrl);
						values.put("app_size_string", brief.sizeText);
						// The insert result is not checked; a failed insert leaves no trace beyond
						// what SQLiteDatabase itself logs.
						database.insert("duandian", null, values);
						break;
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (Exception e) {
			Log.e("35hwm", "cause save info=" + e.toString());
		} finally {

			if (database != null) {
				database.close();
			}

		}

	}

	/**
	 * Like saveDownload, but it also writes loadlength from brief.downloadedSize, a threadid and
	 * comment 0. The map only drives how often the update runs; its Long values are never read.
	 */
	public synchronized void saveThreadDownload(DownloadTask brief,
			Map<Integer, Long> map, int doloadstatus) {
		SQLiteDatabase database = null;
		try {
			if (isDownloadExist(brief)) {// 已存在
				database = helper.getWritableDatabase();
				while (true) {
					// In this branch only the other-thread lock is polled, unlike the insert
					// branch below.
					if (!database.isDbLockedByOtherThreads()) {
						// One full update runs per map entry, all on the same detail. For entries
						// with keys 0 and 1, two updates run, and the row ends with threadid set
						// to whichever key is iterated last. An empty map makes no update at all.
						Iterator<Map.Entry<Integer, Long>> it = map.entrySet()
								.iterator();
						while (it.hasNext()) {
							Map.Entry<Integer, Long> entry = it.next();
							Integer id = entry.getKey();
							ContentValues values = new ContentValues();
							values.put("apkpath", brief.url);
							values.put("threadid", id);
							// The same brief.downloadedSize is written for every entry, so
							// per-thread progress is not kept apart.
							values.put("loadlength", brief.downloadedSize);
							values.put("loadstatus", doloadstatus);
							values.put("size", brief.totalSize);
							values.put("name", brief.name);
							values.put("icon", brief.iconUrl);
							values.put("detail", brief.id);
							values.put("appVersion", brief.versionName);
							values.put("appVersionCode", brief.versionCode);
							values.put("type", brief.type);
							values.put("package", brief.packageName);
							values.put("hot",brief.hot);
							values.put("rate",brief.rating);
							values.put("theme_type",brief.themeType);
							values.put("theme_picture",brief.imageUrl);
							values.put("app_size_string", brief.sizeText);
							values.put("comment",0);
							System.out.println("tree down size:"+brief.sizeText);
							long rowId = database.update("duandian", values,
									"detail=?", new String[] { brief.id });
						}
						break;
					} else {
						DebugLog.error("tag","tree thread in save option is lock");
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// The insert branch ignores the map entirely and stores a single row with threadid
				// 0.
				database = helper.getReadableDatabase();

				while (true) {
					if (!database.isDbLockedByCurrentThread()) {
						

						DebugLog.error("tag", "tree dp2 bean info"+brief.name);
						ContentValues values = new ContentValues();
						values.put("apkpath", brief.url);
						values.put("threadid", 0);
						values.put("loadlength", brief.downloadedSize);
						values.put("loadstatus", doloadstatus);
						values.put("size", brief.totalSize);
						values.put("name", brief.name);
						values.put("icon", brief.iconUrl);
						values.put("detail", brief.id);
						values.put("appVersion", brief.versionName);
						values.put("appVersionCode", brief.versionCode);
						values.put("type", brief.type);
						values.put("package", brief.packageName);
						values.put("hot",brief.hot);
						values.put("rate",brief.rating);
						values.put("theme_type",brief.themeType);
						values.put("theme_picture",brief.imageUrl);
						values.put("app_size_string", brief.sizeText);
						values.put("comment",0);
						// Clearing the values has no effect on the stored row; the insert has
						// already copied them.
						database.insert("duandian", null, values);
						values.clear();
						break;
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (Exception e) {
			Log.e("35hwm", "cause save info=" + e.toString());
		} finally {

			if (database != null) {
				database.close();
			}

		}

	}

	/**
	 * Marks an app as ignored. An existing row keeps its download fields and only gets
	 * ignoreStatus 1, a new ignoreIndex, package and rate; a missing row is inserted with app
	 * metadata and ignoreStatus 1 but no loadstatus.
	 */
	public synchronized void saveAppInfo(AppInfo info) {
		SQLiteDatabase database = null;
		// This log line runs its own full scan of duandian, so the existence check is done twice
		// per call.
		Log.e("nnn", "idExist(info)=" + isAppExist(info));
		try {
			if (isAppExist(info)) {
				database = helper.getWritableDatabase();
				while (true) {
					// Waits until neither the current nor another thread holds the lock before
					// building the update.
					if (!database.isDbLockedByCurrentThread()
							&& !database.isDbLockedByOtherThreads()) {
						ContentValues values = new ContentValues();
						values.put("ignoreStatus", 1);
						values.put("ignoreIndex", info.ignoreIndex);
						values.put("package", info.packageName);
						values.put("rate", info.rating);
						// The match is by detail, so info.id must be the same id that the download
						// methods store as brief.id.
						database.update("duandian", values, "detail=?", new String[] { info.id });
						break;
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				database = helper.getWritableDatabase();
				while (true) {
					if (!database.isDbLockedByCurrentThread()
							&& !database.isDbLockedByOtherThreads()) {
						ContentValues values = new ContentValues();
						values.put("name", info.name);
						values.put("icon", info.iconUrl);
						values.put("rate", info.rating);
						values.put("type", info.type);
						values.put("apkpath", info.url);
						values.put("detail", info.id);
						values.put("package", info.packageName);
						// The ignoreIndex stored here is what getIgnoredApps sorts by.
						values.put("ignoreStatus", 1);
						values.put("ignoreIndex", info.ignoreIndex);
						values.put("appVersion", info.versionName);
						values.put("appVersionCode", info.versionCode);
						values.put("app_size_string", info.size);
						values.put("hot",info.hot);
						values.put("rate",info.rating);
						values.put("theme_type",info.themeType);
						values.put("theme_picture",info.imageUrl);
						database.insert("duandian", null, values);
						break;
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (Exception e) {
			Log.e("35hwm", "saveAppInfo cause=" + e.toString());
		} finally {

			if (database != null) {
				database.close();
			}
		}

	}

	// for comment module set state of the comments
	public synchronized void setCommentState(String packname, int saveOption) {
		// Writes to the installedApp table keyed by packagename. getCommentState reads the comment
		// column of userevaluate instead, so a value set here is not what getCommentState returns.
		DebugLog.error("tag", "tree save state saveOPtion value:"+saveOption+"packname:"+packname);
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = helper.getWritableDatabase();
			while (database.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ContentValues values = new ContentValues();
			values.put("comment", saveOption);
			// The row count from the first update is kept only for the debug log.
			int result = database.update("installedApp",values, "packagename=?",
					new String[] { packname });
			
			// The second identical update writes the same value again, so the stored result is the
			// same as after one write.
			database.update("installedApp",values, "packagename=?",
					new String[] { packname });
			DebugLog.error("tag", "tree save state is value"+saveOption+"\treturn is :"+result);
					
		} catch (Exception e) {
			Log.e("35hwm", "setCommentState cause=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}

		}

	}

	// stores the comment session id of an app
	public synchronized void saveCommentSessionId(String detail,
			String SessionId) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = helper.getWritableDatabase();
			while (database.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ContentValues values = new ContentValues();
			// A null SessionId stores NULL. If no row has this detail, nothing is written and no
			// row is created.
			values.put("sessionId", SessionId);
			database.update("duandian", values, "detail=?",
					new String[] { detail });

		} catch (Exception e) {
			Log.e("35hwm", "saveCommentSessionId cause=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}

		}

	}

	/**
	 * Sets one integer column on every duandian row where column oa equals pa. Both column names
	 * are concatenated into the SQL and only pa is bound, so oa and oldColumn must be real column
	 * names. For example, ("detail", "42", "loadstatus", 3) runs UPDATE duandian SET loadstatus=3
	 * WHERE detail=? with "42" bound.
	 */
	public synchronized void updateIntColumn(String oa, String pa,
			String oldColumn, int newVal) {
		SQLiteDatabase database = null;

		try {
			database = helper.getWritableDatabase();
			// Waits while either lock flag is set. The sleep sits outside an inner try, so an
			// interrupt jumps to the InterruptedException catch and the update is skipped.
			while (database.isDbLockedByCurrentThread()
					|| (database.isDbLockedByOtherThreads())) {
				Thread.sleep(10);
			}

			ContentValues values = new ContentValues();
			values.put(oldColumn, newVal);
			database.update("duandian", values, (oa + "=?"),
					new String[] { pa });

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("updataStatus cache a exp:" + e.toString());
		} finally {

			if (null != database) {
				database.close();
			}
		}

	}

	/**
	 * The string counterpart of updateIntColumn, with the same concatenated column names and the
	 * same bound match value.
	 */
	public synchronized void updateStringColumn(String oa, String pa,
			String oldColumn, String newKey) {
		SQLiteDatabase database = null;

		try {
			database = helper.getWritableDatabase();
			while (true) {
				// Polls only the current-thread lock. An interrupt again ends the method with no
				// update.
				if (!database.isDbLockedByCurrentThread()) {
					ContentValues values = new ContentValues();
					values.put(oldColumn, newKey);
					database.update("duandian", values,
							(oa + "=?"), new String[] { pa });
					break;
				} else {
					Thread.sleep(10);
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("updataStatus catch exp:" + e.toString());
		} finally {

			if (null != database) {
				database.close();
			}
		}

	}

	/**
	 * Synchronized: the writes and closes run under the same monitor as the other methods, and the
	 * nested isAppExist calls re-enter it. Every entry is stored with loadstatus 7 and comment 0,
	 * whatever it held before.
	 */
	public synchronized void saveAppInfos(ArrayList<AppInfo> infos) {
		// Items are processed one by one, each with its own existence scan and its own handle, so
		// a failure on one item does not stop the ones after it.
		SQLiteDatabase database = null;
		for (int i = 0; i < infos.size(); i++) {
			AppInfo info = infos.get(i);

			// A full table scan runs for every item, so the cost grows with list size times table
			// size.
			if (isAppExist(info)) {
				try {
					// No lock polling here, unlike most other writers in this class.
					database = helper.getReadableDatabase();
					ContentValues values = new ContentValues();
					values.put("apkpath", info.url);
					values.put("loadstatus", 7);
					values.put("name", info.name);
					values.put("icon", info.iconUrl);
					values.put("detail", info.id);
					values.put("appVersion", info.versionName);
					values.put("appVersionCode", info.versionCode);
					values.put("package", info.packageName);
					values.put("hot",info.hot);
					values.put("rate",info.rating);
					values.put("type", info.type);
					values.put("theme_picture",info.imageUrl);
					values.put("app_size_string", info.size);
					values.put("comment",0);
					// Only the update branch writes downmode. New rows inserted below get no
					// downmode value from this method.
					values.put("downmode", info.downMode);
					database.update("duandian", values, "detail=?",
							new String[] { info.id });
				} catch (Exception e) {
					System.out.println("cache a execption:" + e.toString());

				} finally {
					database.close();

				}

			} else {

				try {
					database = helper.getReadableDatabase();
					ContentValues values = new ContentValues();
					values.put("apkpath", info.url);
					values.put("loadstatus", 7);
					values.put("name", info.name);
					values.put("icon", info.iconUrl);
					values.put("detail", info.id);
					values.put("appVersion", info.versionName);
					values.put("appVersionCode", info.versionCode);
					values.put("package", info.packageName);
					values.put("hot",info.hot);
					values.put("rate",info.rating);
					values.put("type", info.type);
					values.put("theme_picture",info.imageUrl);
					values.put("app_size_string", info.size);
					values.put("comment",0);
					// Neither branch writes theme_type, so rows created here have no theme type
					// until another save sets it.
					database.insert("duandian", null, values);

				} catch (Exception e) {
					System.out.println("cache a execption:" + e.toString());

				} finally {
					database.close();
				}
			}
		}

	}

	/**
	 * Returns true only when some row's detail equals brief.id. Read failures are logged and give
	 * false, which sends callers to their insert path.
	 */
	public synchronized boolean isDownloadExist(DownloadTask brief) {
		SQLiteDatabase database = null;
		String[] columns = { "detail" };
		Cursor cursor = null;
		boolean isExist = false;
		try {

			database = helper.getReadableDatabase();
			// Polls the other-thread lock, logging on each wait and printing interrupts without
			// leaving the loop.
			while (database.isDbLockedByOtherThreads()) {
				DebugLog.error("tag","tree option in idExi is sleep()");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			cursor = database.query("duandian",
					columns, null, null, null, null, null);

			if ((null != cursor) && (0 != cursor.getCount())) {
				// Compares every stored detail in Java instead of filtering with a WHERE clause. A
				// null brief.detail never matches, so callers take the insert path. A row whose
				// detail is NULL is skipped, and the scan goes on to the later rows.
				while (cursor.moveToNext()) {
					String detail1 = cursor.getString(cursor
							.getColumnIndexOrThrow("detail"));
					String detail2 = brief.id;
					if (detail1 != null && detail1.equals(detail2)) {
						isExist = true;
						break;
					} else {
						isExist = false;
					}
				}
			}

		} catch (Exception e) {
			Log.e("35hwm", "cause BeanDownload info sssssssssssssssss="
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}

		}
		return isExist;
	}

	/**
	 * True when at least one duandian row has exactly this apkpath. Any exception, such as a query
	 * failure, gives false.
	 */
	public synchronized boolean isApkPathExist(String apkPath) {
		boolean isExist = false;

		SQLiteDatabase db;
		Cursor cursor;
		try {
			db = helper.getReadableDatabase();
			// Polls only the current-thread lock before querying.
			while (db.isDbLockedByCurrentThread()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The apk path is bound as a parameter rather than concatenated, so quotes in the path
			// are matched literally.
			String sql = "select *from " + "duandian" + " where apkpath = ?";
			cursor = db.rawQuery(sql, new String[] { apkPath });
			// moveToFirst reports whether the result has any row, which is all this method needs.
			isExist = cursor.moveToFirst();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isExist;
	}

	/**
	 * Returns apps whose ignoreStatus is 1, sorted ascending by ignoreIndex. Stored indexes 5, 2
	 * and 9 come back in the order 2, 5, 9. An empty result gives null.
	 */
	public synchronized ArrayList<AppInfo> getIgnoredApps() {
		ArrayList<AppInfo> infos = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = helper.getReadableDatabase();
			while (database.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// ignoreStatus is cleared by unignoreApp, which sets it to 0 without touching
			// ignoreIndex.
			cursor = database.rawQuery("SELECT * FROM "
					+ "duandian WHERE ignoreStatus=1 order by ignoreIndex",
					null);

			if ((cursor == null) || (cursor.getCount() == 0))
				infos = null;
			else {
				infos = new ArrayList<AppInfo>();
				while (cursor.moveToNext()) {
					AppInfo info = new AppInfo();
					info.name = cursor.getString(cursor
							.getColumnIndexOrThrow("name"));
					info.iconUrl = cursor.getString(cursor
							.getColumnIndexOrThrow("icon"));
					info.rating = cursor.getString(cursor
							.getColumnIndexOrThrow("rate"));
					// paytype, updatetime, up, down and apptype are not written by any save method
					// in this class. They must exist as columns, or getColumnIndexOrThrow throws
					// and the partial list or null is returned.
					info.payType = cursor.getString(cursor
							.getColumnIndexOrThrow("paytype"));
					info.type = cursor.getString(cursor
							.getColumnIndexOrThrow("type"));
					info.updateTime = cursor.getString(cursor
							.getColumnIndexOrThrow("updatetime"));
					info.up = cursor
							.getString(cursor.getColumnIndexOrThrow("up"));
					info.down = cursor.getString(cursor
							.getColumnIndexOrThrow("down"));
					info.url = cursor.getString(cursor
							.getColumnIndexOrThrow("apkpath"));
					info.id = cursor.getString(cursor
							.getColumnIndexOrThrow("detail"));
					info.size = cursor.getString(cursor
							.getColumnIndexOrThrow("app_size_string"));
					info.hot = cursor.getString(cursor
							.getColumnIndexOrThrow("hot"));
					info.packageName = cursor.getString(cursor
							.getColumnIndexOrThrow("package"));
					info.appType = cursor.getString(cursor
							.getColumnIndexOrThrow("apptype"));
					info.themeType = cursor.getString(cursor
							.getColumnIndexOrThrow("theme_type"));
					info.imageUrl = cursor.getString(cursor
							.getColumnIndexOrThrow("theme_picture"));
					info.ignoreStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("ignoreStatus"));
					info.ignoreIndex = cursor.getInt(cursor
							.getColumnIndexOrThrow("ignoreIndex"));
					info.versionCode = cursor.getInt(cursor
							.getColumnIndexOrThrow("appVersionCode"));
					info.versionName = cursor.getString(cursor
							.getColumnIndexOrThrow("appVersion"));

					infos.add(info);
				}

			}
		} catch (Exception e) {
			Log.e("hwm", "getAllData Exception e=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return infos;
	}

	/**
	 * Records progress for a task. If a row with brief.id exists, rows matching brief.url by
	 * apkpath get updated; otherwise a full row is inserted. completedtime is set to the current
	 * time on both paths.
	 */
	public synchronized void updateThreadDownload(DownloadTask brief,
			Map<Integer, Long> map, int doloadstatus) {
		SQLiteDatabase database = null;
		Log.i("tag", "sqlite db option update()......");
		// The check is made outside the try and matches by detail, while the update below matches
		// by apkpath. A row changes only if its apkpath equals brief.url.
		if (isDownloadExist(brief)) {// 已存在
			Log.e("tag", "tree this is have exit <==========================>");
			try {
				database = helper.getReadableDatabase();
				while (true) {
					// Writes start only once neither lock flag is set.
					if (!database.isDbLockedByCurrentThread()
							&& !database.isDbLockedByOtherThreads()) {
						Iterator<Map.Entry<Integer, Long>> it = map.entrySet()
								.iterator();
						while (it.hasNext()) {
							Map.Entry<Integer, Long> entry = it.next();
							ContentValues values = new ContentValues();
							// Unlike saveThreadDownload, the map values are used here as
							// loadlength. With two entries, two updates run and the row keeps the
							// value of the entry iterated second; an empty map updates nothing.
							values.put("loadlength", entry.getValue());
							values.put("loadstatus", doloadstatus);
							values.put("size", brief.totalSize);
							values.put("name", brief.name);
							values.put("completedtime",
									System.currentTimeMillis());
							values.put("detail", brief.id);
							values.put("package", brief.packageName);
							values.put("downmode", brief.downMode);

							// update returns the number of rows changed, not a row id, so the
							// logged value is a count.
							long rowid = database.update("duandian", values,
									"apkpath = ?", new String[] { brief.url });
							DebugLog.info("tag", "tree this exits table is onUpdate id:"+rowid
									+"name:" + brief.name + " size: -- state:"
									+ brief.state
									);
						}
						break;
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				System.out.println(e.toString());

			} finally {

				if (database != null) {
					database.close();
				}
			}

		} else {
			try {

				// The insert path does not poll the lock and ignores the map, taking loadlength
				// from brief.downloadedSize.
				database = helper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("apkpath", brief.url);
				values.put("loadstatus", doloadstatus);
				values.put("size", brief.totalSize);
				values.put("app_size_string", brief.sizeText);
				// The insert omits theme_type, so a row created here has no theme type until
				// saveDownload or saveThreadDownload rewrites it.
				values.put("loadlength", brief.downloadedSize);
				values.put("name", brief.name);
				values.put("icon", brief.iconUrl);
				values.put("completedtime", System.currentTimeMillis());
				values.put("appVersion", brief.versionName);
				values.put("appVersionCode", brief.versionCode);
				values.put("detail", brief.id);
				values.put("package", brief.packageName);
				values.put("downmode", brief.downMode);
				values.put("type", brief.type);
				values.put("theme_picture",brief.imageUrl);
				values.put("hot",brief.hot);
				values.put("rate",brief.rating);
				values.put("hot",brief.hot);
				long rowid = database.insert("duandian", null, values);
				System.out.println("onUpdate tree this id:"+rowid+"name:"+brief.name+"sizeString:"+brief.sizeText+" {state===>}:"+brief.state);
			} catch (Exception e) {

				e.printStackTrace();
			} finally {

				if (database != null) {
					database.close();
				}
			}

		}

	}

	/**
	 * Removes every duandian row for the package, whether it is a download, an ignored entry or a
	 * favourite. A null package binds as NULL and matches nothing.
	 */
	public synchronized void deleteByPackage(String packageName) {

		SQLiteDatabase database = null;

		try {
			database = helper.getReadableDatabase();
			while (true) {
				if (!database.isDbLockedByOtherThreads()) {
					// Only the other-thread lock is polled; an interrupt during the sleep ends the
					// method without deleting.
					database.delete("duandian", "package =?",
							new String[] { packageName });
					break;
				} else {
					Thread.sleep(10);
				}
			}

		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Same full-table scan as isDownloadExist. A null info.detail never matches, and a NULL stored
	 * detail is skipped.
	 */
	public synchronized boolean isAppExist(AppInfo info) {
		SQLiteDatabase database = null;
		String[] columns = { "detail" };
		Cursor cursor = null;
		boolean isExist = false;
		try {
			database = helper.getReadableDatabase();
			// Waits while either lock flag is set, which is stricter than the wait in
			// isDownloadExist.
			while (database.isDbLockedByCurrentThread()
					|| (database.isDbLockedByOtherThreads())) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			cursor = database.query("duandian", columns, null,
					null, null, null, null);

			if ((null != cursor) && (0 != cursor.getCount())) {
				while (cursor.moveToNext()) {
					String detail1 = cursor.getString(cursor
							.getColumnIndexOrThrow("detail"));
					String detail2 = info.id;
					if (detail1 != null && detail1.equals(detail2)) {
						isExist = true;
						break;
					} else {
						isExist = false;
					}
				}
			}

		} catch (Exception e) {
			Log.e("35hwm", "cause AppInfo info=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}

		}
		return isExist;
	}

	/**
	 * Returns rows whose favorite_app is 1, in table order, with the same column mapping as
	 * getIgnoredApps. An empty result gives null.
	 */
	public synchronized ArrayList<AppInfo> getFavoriteApps() {
		ArrayList<AppInfo> infos = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = helper.getReadableDatabase();
			while (database.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// favorite_app is set only by saveFavoriteApp and cleared by unfavoriteApp, both
			// matching by detail.
			cursor = database.rawQuery("SELECT * FROM "
					+ "duandian WHERE favorite_app=1", null);

			if ((cursor == null) || (cursor.getCount() == 0))
				infos = null;
			else {
				infos = new ArrayList<AppInfo>();
				while (cursor.moveToNext()) {
					AppInfo info = new AppInfo();
					info.name = cursor.getString(cursor
							.getColumnIndexOrThrow("name"));
					info.iconUrl = cursor.getString(cursor
							.getColumnIndexOrThrow("icon"));
					info.rating = cursor.getString(cursor
							.getColumnIndexOrThrow("rate"));
					info.payType = cursor.getString(cursor
							.getColumnIndexOrThrow("paytype"));
					info.type = cursor.getString(cursor
							.getColumnIndexOrThrow("type"));
					info.updateTime = cursor.getString(cursor
							.getColumnIndexOrThrow("updatetime"));
					info.up = cursor
							.getString(cursor.getColumnIndexOrThrow("up"));
					info.down = cursor.getString(cursor
							.getColumnIndexOrThrow("down"));
					info.url = cursor.getString(cursor
							.getColumnIndexOrThrow("apkpath"));
					info.id = cursor.getString(cursor
							.getColumnIndexOrThrow("detail"));
					info.size = cursor.getString(cursor
							.getColumnIndexOrThrow("app_size_string"));
					info.hot = cursor.getString(cursor
							.getColumnIndexOrThrow("hot"));
					info.packageName = cursor.getString(cursor
							.getColumnIndexOrThrow("package"));
					info.appType = cursor.getString(cursor
							.getColumnIndexOrThrow("apptype"));
					info.themeType = cursor.getString(cursor
							.getColumnIndexOrThrow("theme_type"));
					info.imageUrl = cursor.getString(cursor
							.getColumnIndexOrThrow("theme_picture"));
					info.ignoreStatus = cursor.getInt(cursor
							.getColumnIndexOrThrow("ignoreStatus"));
					info.ignoreIndex = cursor.getInt(cursor
							.getColumnIndexOrThrow("ignoreIndex"));
					info.versionCode = cursor.getInt(cursor
							.getColumnIndexOrThrow("appVersionCode"));
					info.versionName = cursor.getString(cursor
							.getColumnIndexOrThrow("appVersion"));

					infos.add(info);
					"http://m.store.example/abcddffd".replace("http://m.store.example", "http://store.example");
				}

			}
		} catch (Exception e) {
			Log.e("hwm", "getAllData Exception e=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return infos;
	}

	/**
	 * Clears the ignored flag for info.id. The existence scan runs first, so an unknown id opens
	 * no write handle; exceptions are swallowed silently.
	 */
	public synchronized void unignoreApp(AppInfo info) {
		SQLiteDatabase database = null;
		if (isAppExist(info)) {
			try {
				database = helper.getWritableDatabase();
				while (true) {
					if (!database.isDbLockedByOtherThreads()) {
						ContentValues values = new ContentValues();
						// ignoreIndex is left unchanged, so re-ignoring the app through
						// saveAppInfo overwrites it with the new index.
						values.put("ignoreStatus", 0);
						database.update("duandian", values,
								"detail=?", new String[] { info.id });
						break;
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {

			} finally {

				if (database != null) {
					database.close();
				}
			}

		}

	}

	/**
	 * Deletes every duandian row with exactly this apkpath.
	 */
	public synchronized void deleteByApkPath(String apkpath) {
		SQLiteDatabase database = null;
		DebugLog.error("tag", "tree this is delte record");
		// A null or empty path skips the delete entirely and no handle is opened.
		if (!TextUtils.isEmpty(apkpath)) {
			try {

				database = helper.getWritableDatabase();
				while (true) {
					if (!database.isDbLockedByCurrentThread()) {
						database.delete("duandian", "apkpath =?",
								new String[] { apkpath });
						break;
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {

			} finally {

				if (database != null) {
					database.close();
				}
			}
		}
	}

	// for get the state of whether comment
	public synchronized int getCommentState(String packageName) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int isComment = 0;

		String[] columns = { "comment" };

		// Matches the package column of userevaluate, which addEvaluate fills from item.iconUrl.
		String selection = "package=?";

		try {
			database = helper.getReadableDatabase();

			while (database.isDbLockedByCurrentThread()
					|| database.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Only the first matching row is read. After addEvaluate for a package this returns 1,
			// and it returns 0 once deleteEvaluate removes the rows or when none exist.
			cursor = database.query("userevaluate",
					columns, selection, new String[] { packageName }, null, null, null);

			if ((null != cursor) && (0 != cursor.getCount())) {
				cursor.moveToFirst();
				isComment = cursor.getInt(cursor
						.getColumnIndexOrThrow("comment"));
				Log.e("35hwm", "getCommentState isComment=" + isComment);
			} else {
				isComment = 0;
			}

		} catch (Exception e) {
			Log.e("35hwm", "getCommentState cause=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}

		}
		return isComment;
	}

	/**
	 * Always returns 0, whatever package is passed, and touches no database.
	 */
	public synchronized int getLegacyCount(String packageName) {
		return 0;
	}

	/**
	 * Marks an app as favourite and refreshes its metadata, but only on an existing row. If no row
	 * has info.id, the update changes nothing and no row is inserted.
	 */
	public synchronized void saveFavoriteApp(AppInfo info) {
		SQLiteDatabase database = null;
		try {

			database = helper.getWritableDatabase();
			while (true) {
				if (!database.isDbLockedByOtherThreads()) {

					ContentValues values = new ContentValues();
					values.put("apkpath", info.url);
					values.put("name", info.name);
					values.put("icon", info.iconUrl);
					values.put("detail", info.id);
					values.put("appVersion", info.versionName);
					values.put("appVersionCode", info.versionCode);
					values.put("type", info.type);
					values.put("package", info.packageName);
					values.put("hot", info.hot);
					values.put("rate", info.rating);
					values.put("theme_type", info.themeType);
					values.put("theme_picture", info.imageUrl);
					values.put("app_size_string", info.size);
					values.put("favorite_app", 1);

					// Null fields on info overwrite the stored values with NULL.
					database.update("duandian", values,
							"detail=?", new String[] { info.id });

					break;
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			Log.e("35hwm", "saveFavoriteApp cause=" + e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}

	}

	/**
	 * Clears the favourite flag on rows with this detail. A missing row or an exception leaves the
	 * table unchanged, and the error is not logged.
	 */
	public synchronized void unfavoriteApp(String detail) {
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			while (true) {
				if (!database.isDbLockedByOtherThreads()) {

					ContentValues values = new ContentValues();
					values.put("favorite_app", 0);

					database.update("duandian", values,
							"detail=?", new String[] { detail });

					break;
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {

		} finally {
			if (database != null) {
				database.close();
			}
		}

	}

	// reads the comment session id stored for an app
	public synchronized String getCommentSessionId(String detail) {
		// Starts as "" so that a missing row, or an exception before the read, returns an empty
		// string rather than null.
		String commentSessionId = "";
		SQLiteDatabase database = null;
		Cursor cursor = null;
		String[] columns = { "sessionId" };
		String selection = "detail=?";
		try {
			database = helper.getReadableDatabase();
			while (database.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			cursor = database.query("duandian",
					columns, selection, new String[] { detail }, null, null, null);

			// With several rows sharing this detail, only the first row's sessionId is returned.
			if ((null != cursor) && (0 != cursor.getCount())) {
				cursor.moveToFirst();
				commentSessionId = cursor.getString(cursor
						.getColumnIndexOrThrow("sessionId"));
				Log.e("35hwm", "getCommentSessionId SessionId="
						+ commentSessionId);
			} else {
				commentSessionId = "";
			}

		} catch (Exception e) {
			Log.e("35hwm", "getCommentSessionId cause=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}

		}
		return commentSessionId;
	}

	/**
	 * Returns the favorite_app value of the first row with this detail, 1 for a favourite and 0
	 * otherwise. A missing row or a failure gives 0.
	 */
	public synchronized int isFavoriteApp(String detail) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int isFavoriteApp = 0;

		String[] columns = { "favorite_app" };

		String selection = "detail=?";

		try {
			database = helper.getReadableDatabase();

			while (database.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			cursor = database.query("duandian",
					columns, selection, new String[] { detail }, null, null, null);

			// The stored integer is returned as is, so any value other than 0 or 1 written
			// elsewhere passes through.
			if ((null != cursor) && (0 != cursor.getCount())) {
				cursor.moveToFirst();
				isFavoriteApp = cursor.getInt(cursor
						.getColumnIndexOrThrow("favorite_app"));
				Log.e("35hwm", "isFavoriteApp flag=" + isFavoriteApp);
			} else {
				isFavoriteApp = 0;
			}

		} catch (Exception e) {
			Log.e("35hwm", "getCommentSessionId cause=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}

		}
		return isFavoriteApp;
	}

	/**
	 * Returns only id, package, completion time, rating, hot, theme, image and size fields of the
	 * first row for the package. The other fields keep DownloadTask's defaults.
	 */
	public synchronized DownloadTask getDownloadBriefByPackage(String packageName) {
		Cursor cursor = null;
		// Created before the query, so the result is never null. Callers can tell a missing row
		// only by the unset fields.
		DownloadTask brief = new DownloadTask();
		String selection = "package=?";
		SQLiteDatabase database = null;
		try {
			database = helper.getReadableDatabase();
			while (database.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			cursor = database.query("duandian", null, selection,
					new String[] { packageName }, null, null, null);
			if ((null != cursor) && (0 != cursor.getCount())) {
				cursor.moveToFirst();
				brief.id = cursor.getString(cursor
						.getColumnIndexOrThrow("detail"));
				brief.packageName = cursor.getString(cursor
						.getColumnIndexOrThrow("package"));
				brief.completedTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("completedtime"));
				brief.rating = cursor.getString(cursor.getColumnIndexOrThrow("rate"));
				brief.hot = cursor.getString(cursor.getColumnIndexOrThrow("hot"));
				brief.themeType = cursor.getString(cursor.getColumnIndexOrThrow("theme_type"));
				brief.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("theme_picture"));
				brief.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
				brief.sizeText = cursor.getString(cursor.getColumnIndexOrThrow("app_size_string"));

			}
		} catch (Exception e) {
			Log.e("35hwm", "getCommentSessionId cause=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}

		return brief;
	}

	/**
	 * Returns the apkpath of the first row whose name matches, or "" when none matches or an error
	 * occurs.
	 */
	public synchronized String getApkPathByName(String name) {
		String apkPath = "";
		SQLiteDatabase database = null;
		Cursor cursor = null;
		String[] columns = { "apkpath" };
		String selection = "name=?";

		try {
			database = helper.getReadableDatabase();
			while (true) {
				// The query runs inside the wait loop, and the break after it ends polling whether
				// or not a row was found.
				if (!database.isDbLockedByOtherThreads()) {
					cursor = database.query("duandian", columns, selection,
							new String[] { name }, null, null, null);
					if ((null != cursor) && (0 != cursor.getCount())) {
						cursor.moveToFirst();
						apkPath = cursor.getString(cursor
								.getColumnIndexOrThrow("apkpath"));
					}
					break;
				} else {
					try {
						Thread.sleep(10);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}

		return apkPath;
	}

	/**
	 * Builds a full DownloadTask from the first row for the package, without downmode. Returns
	 * null when no row matches or an error occurs.
	 */
	public synchronized DownloadTask getDownloadByPackage(String packageName) {
		SQLiteDatabase database = null;
		String selection = "package=?";
		Cursor cursor = null;
		try {
			database = helper.getReadableDatabase();
			while (true) {
				if (!database.isDbLockedByOtherThreads()) {
					cursor = database.query("duandian", null, selection,
							new String[] { packageName }, null, null, null);
					if ((null != cursor) && (0 != cursor.getCount())) {
						cursor.moveToFirst();
						DownloadTask brief = new DownloadTask();
						brief.downloadedSize = cursor.getLong(cursor
								.getColumnIndexOrThrow("loadlength"));
						brief.state = cursor.getInt(cursor
								.getColumnIndexOrThrow("loadstatus"));
						brief.url = cursor.getString(cursor
								.getColumnIndexOrThrow("apkpath"));
						brief.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
						brief.name = cursor.getString(cursor
								.getColumnIndexOrThrow("name"));
						brief.type = cursor.getString(cursor
								.getColumnIndexOrThrow("type"));
						brief.iconUrl = cursor.getString(cursor
								.getColumnIndexOrThrow("icon"));
						brief.id = cursor.getString(cursor
								.getColumnIndexOrThrow("detail"));
						brief.packageName = cursor.getString(cursor
								.getColumnIndexOrThrow("package"));
						brief.completedTime = cursor.getLong(cursor
								.getColumnIndexOrThrow("completedtime"));
						brief.ignoreStatus = cursor.getInt(cursor
								.getColumnIndexOrThrow("ignoreStatus"));
						brief.ignoreIndex = cursor.getInt(cursor
								.getColumnIndexOrThrow("ignoreIndex"));
						brief.versionCode = cursor.getInt(cursor
								.getColumnIndexOrThrow("appVersionCode"));
						brief.versionName = cursor.getString(cursor
								.getColumnIndexOrThrow("appVersion"));
						brief.rating = cursor.getString(cursor
								.getColumnIndexOrThrow("rate"));
						brief.hot = cursor.getString(cursor
								.getColumnIndexOrThrow("hot"));
						brief.themeType = cursor.getString(cursor
								.getColumnIndexOrThrow("theme_type"));
						brief.imageUrl = cursor.getString(cursor
								.getColumnIndexOrThrow("theme_picture"));
						brief.sizeText = cursor.getString(cursor
								.getColumnIndexOrThrow("app_size_string"));

						// Returning from inside the loop still runs the finally block, so the
						// cursor and handle are closed after the task is built.
						return brief;
					} else {
						// A missing row ends the loop at once with null.
						return null;
					}
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {

		} finally {
			// The finally block also covers the early returns above.
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}

		}
		return null;
	}

	/**
	 * Reads the evaluation stored for a package into an AppItemInfo, reusing its fields: content
	 * to title, time to url, star to index and package to iconUrl. An object with empty fields
	 * comes back when no row matches.
	 */
	public synchronized AppItemInfo getEvaluateByPackage(String packageName) {
		AppItemInfo evaData = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = helper.getReadableDatabase();
			evaData = new AppItemInfo();
			String sql = "SELECT * FROM " + "userevaluate"
					+ " where package= ?";

			cursor = database.rawQuery(sql, new String[] { String.valueOf(packageName) });

			// Every matching row overwrites the same object, so with several evaluations for one
			// package the last row read wins.
			while (cursor.moveToNext()) {

				evaData.title = cursor.getString(cursor
						.getColumnIndexOrThrow("content"));

				evaData.url = cursor.getString(cursor
						.getColumnIndexOrThrow("time"));

				evaData.index = cursor.getInt(cursor
						.getColumnIndexOrThrow("star"));

				evaData.iconUrl = cursor.getString(cursor
						.getColumnIndexOrThrow("package"));
			}

		} catch (Exception e) {

		} finally {
			database.close();
			cursor.close();
		}
		return evaData;
	}

	/**
	 * Stores an evaluation using the same field mapping that getEvaluateByPackage reads back, and
	 * always marks it with comment 1 so getCommentState returns 1 for that package.
	 */
	public synchronized void addEvaluate(AppItemInfo item) {
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("content", item.title);
			// item.iconUrl carries the package name here; deleteEvaluate and getCommentState match
			// on this column.
			values.put("package", item.iconUrl);
			values.put("time", item.url);
			values.put("star", item.index);
			values.put("comment", 1);

			db.insert("userevaluate", null, values);

		} catch (Exception e) {
			// Returning from the catch still runs the finally block, so the handle is closed on
			// failure too.
			return;
		} finally {
			db.close();
		}

	}

	/**
	 * Removes every evaluation for the package, which makes getCommentState return 0 and
	 * getEvaluateByPackage return an empty item for it.
	 */
	public synchronized void deleteEvaluate(String packageName) {
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			db.delete("userevaluate", "package =?", new String[] { packageName });

		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

}
