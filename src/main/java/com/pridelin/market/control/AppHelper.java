/*
 * Provides static helpers for an app-store client. HttpClient fetchers turn JSON or XML replies
 * from the catalogue, comment, feedback and update services into AppInfo, SubjectInfo, AppDetail,
 * VersionInfo and CommentPage objects. Other helpers build status-bar notifications for downloads
 * and updates, read and write SharedPreferences, probe storage and network state, and format
 * sizes, dates and percentages. Each HttpClient fetch that calls applyProxy routes through a fixed
 * proxy host when the active network reports a WAP access point, and openConnection does the same
 * for HttpURLConnection. The class keeps shared static state: the last pages and total strings,
 * the last Notification objects, the completed-download count and the last sorted list size, so
 * each update method needs its matching show method to have run first.
 */
package com.pridelin.market.control;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.activity.AppDownLoadManager;
import com.pridelin.market.activity.AppManage;
import com.pridelin.market.activity.AppManageActivity;
import com.pridelin.market.model.AppDetail;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.model.CommentInfo;
import com.pridelin.market.model.CommentPage;
import com.pridelin.market.model.SubjectInfo;
import com.pridelin.market.model.VersionInfo;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.recommand.RecommendResult;
import com.pridelin.market.util.ByCountComparator;
import com.pridelin.market.util.ByDateComparator;
import com.pridelin.market.util.PinyinComparator;
import com.pridelin.market.util.SelectionState;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppHelper {
	/**
	 * Size of the list returned by the previous sortApps call; 0 until the first sort, so the
	 * first call never reloads the installed-app list.
	 */
	static int lastListSize = 0;
	/**
	 * Shared Marker set through setListener; kept as a single static slot, so a later setListener
	 * call replaces the earlier one.
	 */
	public static Marker listener;
	/**
	 * Last progress notification built by showProgressNotify; updateDownloadNotify edits and
	 * re-posts this same object, so it is null until showProgressNotify has run.
	 */
	static Notification progressNotification;
	/**
	 * Last completion notification built by showCompleteNotify and reused by updateCompleteNotify,
	 * which needs it to be non-null when its count is positive.
	 */
	static Notification completeNotification;
	/**
	 * Raw total-count string from the last fetchAppList or fetchUpdateApps reply, exposed through
	 * getTotal.
	 */
	static String total;
	/**
	 * Raw page-count string from the last fetchAppList or fetchUpdateApps reply, exposed through
	 * getPages.
	 */
	static String pages;
	/**
	 * Last failure notification built by showFailNotify; only that method writes it.
	 */
	static Notification failNotification;
	/**
	 * Directory on external storage where downloaded APK files are looked up by isApkDownloaded;
	 * computed once when the class loads, so it reflects the storage path at that moment.
	 */
	public static final String appDirPath = Environment.getExternalStorageDirectory() + File.separator + "pridelin"
			+ File.separator;
	/**
	 * Fixed path in the app's private data area, the other location isApkDownloaded can check for
	 * an APK.
	 */
	public static final String dataDirPath = "/data/data/com.pridelin.market" + File.separator;
	public static final String sdcardDir = Environment.getExternalStorageDirectory() + File.separator;
	public static final String storageRoot = Environment.getExternalStorageDirectory() + File.separator;
	/**
	 * Last count passed to showProgressNotify.
	 */
	static int downloadingCount = 0;
	/**
	 * Count shown by the completion notification; showCompleteNotify compares against it to skip
	 * re-posting an unchanged count.
	 */
	static int completedCount = 0;
	static int pendingCount = 0;
	/**
	 * Endpoint that sendFeedback posts to; public and non-final, so other code can repoint it
	 * before a call.
	 */
	public static String feedbackUrl = "http://feedback.market.example/index.php/index/index";

	/**
	 * Reads a string member, returning "" instead of throwing when the key is missing, so one
	 * absent field does not abort parsing of a whole list item.
	 */
	private static String getStringField(JSONObject jsonObject, String name) {
		String field_result = "";
		try {
			field_result = jsonObject.getString(name);
		} catch (JSONException e) {
		}
		return field_result;
	}

	/**
	 * Reads an int member, returning -1 when the key is missing or not numeric; callers can read
	 * -1 as field absent.
	 */
	private static int getIntField(JSONObject jsonObject, String name) {
		int field_result = -1;
		try {
			field_result = jsonObject.getInt(name);
		} catch (JSONException e) {
		}
		return field_result;

	}

	/**
	 * Downloads a paged app list, records the reply's pages and total in the static fields and a
	 * SelectionState, and maps each element of the data array to an AppInfo. Returns null when the
	 * status is not 200 or the body is the literal text null. Every Throwable, including a
	 * NumberFormatException from a non-numeric total or pages, is rethrown unchanged through
	 * sneakyThrow.
	 */
	public static ArrayList fetchAppList(Context context, String uri) throws IOException, JSONException {

		String jsonStr;
		ArrayList arrayList;

		try {
			arrayList = null;
			BasicHttpParams httpParams = new BasicHttpParams();
			// Five-second connect and read timeouts, so a stalled server fails the call instead of
			// hanging the calling thread.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

			HttpGet post = new HttpGet(uri);

			// Must run before execute so the proxy route is in the client parameters when the
			// request is sent.
			applyProxy(context, httpclient);
			HttpResponse httpResponse = httpclient.execute(post);
			if (httpResponse.getStatusLine()
					.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));

				// Lines are joined without separators, which does not change JSON but means a
				// reply split over lines arrives as one string.
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				reader.close();
				jsonStr = builder.toString();
				// The server sends the bare word null for an empty result; checking it first
				// avoids a ClassCastException when the tokenizer would not yield a JSONObject.
				if (jsonStr.equals("null")) {
					return arrayList;
				} else {
					arrayList = new ArrayList();
				}
				SelectionState stats = new SelectionState();
				JSONObject jsonObject = (JSONObject) (new JSONTokener(jsonStr)
						.nextValue());
				pages = jsonObject.getString("pages");
				total = jsonObject.getString("total");
				stats.label = uri;
				// Integer.valueOf needs both strings to be plain decimal numbers; a value such as
				// "12.0" throws and is rethrown to the caller.
				stats.count = Integer.valueOf(total);
				stats.position = Integer.valueOf(pages);
				stats.reset();
				AppHelper.setPages(pages);
				AppHelper.setTotal(total);

				JSONArray jsonarray = jsonObject.getJSONArray("data");
				AppInfo appInfo;
				for (int i = 0; i < jsonarray.length(); i++) {
					// opt returns null for an index that is not an object; getStringField would
					// then throw a NullPointerException, which the outer catch rethrows.
					jsonObject = (JSONObject) jsonarray.opt(i);
					appInfo = new AppInfo();
					appInfo.id = getStringField(jsonObject, "id");
					appInfo.iconUrl = getStringField(jsonObject, "icon");
					appInfo.url = getStringField(jsonObject, "address");
					appInfo.versionName = getStringField(jsonObject, "version");
					// Missing or non-numeric versioncode becomes -1 through getIntField.
					appInfo.versionCode = getIntField(jsonObject, "versioncode");
					appInfo.type = getStringField(jsonObject, "type");
					appInfo.size = getStringField(jsonObject, "size");
					appInfo.name = getStringField(jsonObject, "topic_cn");
					appInfo.downloadCount = getStringField(jsonObject, "see");
					appInfo.rating = getStringField(jsonObject, "star");
					appInfo.packageName = getStringField(jsonObject, "package");
					appInfo.imageUrl = getStringField(jsonObject,
							"picture_web");
					appInfo.typeName = getStringField(jsonObject, "sort_name");
					arrayList.add(appInfo);
				}
				return arrayList;
			}

		} catch (Throwable arg17) {
			// sneakyThrow never returns; writing throw here only tells the compiler the branch
			// ends, while the original checked or unchecked exception is what escapes.
			throw AppHelper.<RuntimeException>sneakyThrow(arg17);
		}
		return arrayList;
	}

	/**
	 * Total size of the internal data partition in bytes, computed as block count times block size
	 * in long arithmetic; for example 1,000,000 blocks of 4096 bytes give 4,096,000,000, which
	 * would overflow an int.
	 */
	public static long getInternalTotalSpace() {
		long internalTotalSize;
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		internalTotalSize = blockCount * blockSize;

		DebugLog.info("UrlGet", "手机内存总容量: " + internalTotalSize);
		return internalTotalSize;

	}

	/**
	 * Removes every key in the Sort preferences file, so getSortIndex falls back to 0 afterwards;
	 * commit writes synchronously.
	 */
	public static void clearSortPrefs(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Sort",
				Context.MODE_PRIVATE).edit();

		editor.clear();
		editor.commit();

	}

	/**
	 * True only when there is an available active network whose extra info, usually the access
	 * point name, contains "wap" in any case; no network or an unavailable one gives false.
	 */
	public static boolean isWapMode(Context context) {// 是否是wap接入模式
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null || !info.isAvailable()) {
			return false;
		}

		if (info.getExtraInfo() != null
				&& info.getExtraInfo().toLowerCase().contains("wap")) {

			DebugLog.error("UrlGet", "cnwap mode ,need set proxy");
			return true;
		}
		DebugLog.error("UrlGet", "normal mode, not need set proxy");
		return false;

	}

	/**
	 * Opens an HttpURLConnection with five-second timeouts, or returns null for an empty or
	 * malformed URL. On a WAP network the service host in the URL is replaced by the proxy address
	 * and the real host is sent in the X-Online-Host header; URLs for other hosts pass through the
	 * replace unchanged. The connection is not yet connected when returned.
	 */
	public static HttpURLConnection openConnection(Context context, String url)
			throws IOException {

		if (TextUtils.isEmpty(url)) {
			return null;
		}

		HttpURLConnection connection = null;

		boolean isProxyNeeded = AppHelper.isWapMode(context);

		if (isProxyNeeded) { // wap接入模式
			url = url.replace("setup.market.example", "10.0.0.172");
		}

		DebugLog.error("UrlGet", "get data from web,url:" + url);

		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			DebugLog.error("UrlGet", "getReaderFromWeb exception:"
					+ e.toString());
			return null;
		}

		// Casting is only valid for http and https URLs; another scheme would throw
		// ClassCastException to the caller.
		connection = (HttpURLConnection) u.openConnection();

		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);

		if (isProxyNeeded) {
			connection.setRequestProperty("X-Online-Host", "setup.market.example");
		}

		return connection;
	}

	/**
	 * Whole-number percent of a download task, truncated toward zero: 999 of 1000 bytes gives 99,
	 * not 100. A null task or a total of 0 gives 0, which avoids dividing by zero.
	 */
	public static int percentOfStats(DownloadTask stats) {
		int result = 0;
		if (stats != null && stats.totalSize != 0) {
			// Multiplying by 1.0 forces floating-point division; with longs alone 500 / 1000 would
			// be 0 before scaling.
			result = (int) (100 * (stats.downloadedSize * 1.0 / stats.totalSize));
		}
		return result;
	}

	/**
	 * Same truncated percent from raw byte counts, e.g. 512 of 2048 gives 25; returns 0 when
	 * either value is 0.
	 */
	public static int percentOf(long downloaded, long total) {
		int result = 0;
		if (downloaded != 0 && total != 0) {
			result = (int) (100 * (downloaded * 1.0 / total));
		}
		return result;
	}

	/**
	 * Picks the largest binary unit the value reaches: 500 gives "500 B", 1024 gives "1.0 kB",
	 * 1536 gives "1.5 kB", 3 * 1024 * 1024 gives "3.0 MB". Values below 1024 use an integer
	 * pattern and return early because %d cannot format a float.
	 */
	public static String formatSize(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		String format = "%d B";
		float sizef = size;
		if (size < kb) {
			format = "%d B";
			return String.format(format, size);
		} else if (size < mb) {
			format = "%.1f kB";
			sizef /= kb;
		} else if (size < gb) {
			format = "%.1f MB";
			sizef /= mb;
		} else {
			format = "%.1f GB";
			sizef /= gb;
		}
		// String.format uses the default locale, so some locales print a comma as the decimal
		// separator.
		return String.format(format, sizef);
	}

	/**
	 * Wraps the openConnection stream as a UTF-8 reader; any failure to open or connect is printed
	 * and turned into null, and the caller owns closing the reader.
	 */
	public static Reader openReader(Context context, String url) {
		Reader reader = null;
		try {
			HttpURLConnection conn = openConnection(context, url);
			if (conn != null) {
				reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
				return reader;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Walks the update XML with a pull parser: a Version start tag creates the result, and Url,
	 * VersionName and forceupdate start tags fill it from their text. Those three tags must follow
	 * a Version tag, because result is still null before it. Parse and I/O errors are printed and
	 * whatever was built so far is returned, which may be null or partly filled.
	 */
	private static VersionInfo parseVersion(Reader src) {
		VersionInfo result = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(src);
			int eventType = xmlPullParser.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// tagName is read after each next call, so at this point it names the start
					// tag just reached; on the first pass it is still "", which matches none of
					// the branches.
					if ("Version".equals(tagName)) {

						result = new VersionInfo();

					} else if ("Url".equals(tagName)) {
						result.apkUrl = xmlPullParser.nextText();
					} else if ("VersionName".equals(tagName)) {
						result.versionName = xmlPullParser.nextText();
					} else if ("forceupdate".equals(tagName)) {
						// forceUpdate is true only when the text is exactly "1"; any other value,
						// including "true", means false.
						result.forceUpdate = (xmlPullParser.nextText().equals("1")) ? true
								: false;
					}

					break;
				default:
					break;
				}

				// nextText in a branch above already moved the parser to the END_TAG, so this next
				// steps past that closing tag.
				xmlPullParser.next();
				eventType = xmlPullParser.getEventType();
				tagName = xmlPullParser.getName();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Compares dotted version names part by part, numbers by value, so "1.10" is newer than "1.9".
	 */
	public static int compareVersions(String a, String b) {
		// Splits on literal dots; a null first argument throws NullPointerException, while a null
		// second argument counts as an empty version.
		String[] x = a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		// Shorter versions are padded with "0" parts, so "1.0" equals "1". With a null second
		// argument, "1" compares "1" with "0" and returns a positive value, meaning the first is
		// newer.
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c;
			// BigInteger keeps very long numeric parts from overflowing; when either part is not
			// all digits, as in "1.2b" against "1.2a", the parts compare as strings.
			if (p.matches("\\d+") && q.matches("\\d+")) {
				c = new BigInteger(p).compareTo(new BigInteger(q));
			} else {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Opens the URL, parses the update description and closes the reader; returns null if the
	 * connection failed or no Version tag was seen.
	 */
	public static VersionInfo fetchVersionInfo(Context context, String url) {
		VersionInfo result = null;
		Reader src = openReader(context, url);
		if (src != null) {
			try {
				result = parseVersion(src);
				src.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Posts the message with device model and OS release as JSON wrapped under a datas key, and
	 * reports success only when the reply body, with line breaks removed, is exactly "1". Timeouts
	 * are six seconds. Every exception, including failures not listed in the earlier catches, ends
	 * in false.
	 */
	public static Boolean sendFeedback(Activity context, String msg) {
		Boolean isSuccessfully = false;

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 6000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);

		applyProxy(context, httpclient);

		HttpPost httpPost = new HttpPost(feedbackUrl);

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", "10");
			jsonObj.put("intro", msg);
			jsonObj.put("model", Build.MODEL);
			jsonObj.put("system", Build.VERSION.RELEASE);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("datas", jsonObj);
			// The body is sent as UTF-8 so non-ASCII feedback text survives.
			StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");

			httpPost.setEntity(se);

			HttpResponse httpResponse = httpclient.execute(httpPost);
			if (httpResponse.getStatusLine()
					.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));

				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				reader.close();
				String jsonStr = builder.toString();

				if ("1".equals(jsonStr)) {
					isSuccessfully = true;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

		return isSuccessfully;
	}

	public static String getTotal() {
		return total;
	}

	public static void setTotal(String total) {
		AppHelper.total = total;
	}

	public static String getPages() {
		return pages;
	}

	public static void setPages(String pages) {
		AppHelper.pages = pages;
	}

	/**
	 * Bytes of the internal data partition available to the app, from available blocks times block
	 * size.
	 */
	public static long getInternalFreeSpace() {
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = sf.getBlockSize();
		long freeBlockCount = sf.getAvailableBlocks();
		long internalAvailableSize = freeBlockCount * blockSize;

		DebugLog.info("UrlGet", "手机内存剩余容量: " + internalAvailableSize);
		return internalAvailableSize;
	}

	/**
	 * Bytes available on external storage; unlike getSdFreeSpace it does not first check the mount
	 * state.
	 */
	public static long getExternalFreeSpace(Context context) {
		String path = Environment.getExternalStorageDirectory().getPath();// 获取路径SD卡的路径
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize; // 计算出SD剩余空间
	}

	/**
	 * Free external bytes, or 0 when the storage is not mounted or StatFs rejects the path with
	 * IllegalArgumentException.
	 */
	public static long getSdFreeSpace() {
		String sdcard = Environment.getExternalStorageState();
		String state = Environment.MEDIA_MOUNTED;

		long sdAvailableSize = 0;
		if (sdcard.equals(state)) {
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(path.getPath());
				long blockSize = sf.getBlockSize();
				long freeBlockCount = sf.getAvailableBlocks();
				sdAvailableSize = blockSize * freeBlockCount;
				DebugLog.info("UrlGet", "SD卡剩余容量: " + sdAvailableSize);
			} catch (IllegalArgumentException e) {

			}
		}
		return sdAvailableSize;
	}

	/**
	 * Total external bytes, with the same 0 result when unmounted or when StatFs throws
	 * IllegalArgumentException.
	 */
	public static long getSdTotalSpace() {
		String sdcard = Environment.getExternalStorageState();
		String state = Environment.MEDIA_MOUNTED;

		long sdTotalSize = 0;
		if (sdcard.equals(state)) {
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(path.getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				sdTotalSize = blockCount * blockSize;
				DebugLog.info("UrlGet", "SD卡总容量: " + sdTotalSize);
			} catch (IllegalArgumentException e) {

			}
		}
		return sdTotalSize;
	}

	// Notification.setLatestEventInfo is gone from the API: Notification.Builder sets the same title, text and tap
	public static void setLatestEventInfo(Notification notification, Context context, CharSequence contentTitle,
			CharSequence contentText, PendingIntent contentIntent) {
		Notification.Builder.recoverBuilder(context, notification).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentIntent).build();
	}

	/**
	 * Cancels any notification this app posted under the given id; an id with nothing posted is
	 * ignored by NotificationManager.
	 */
	public static void cancelNotify(Context context, int id) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		mNotificationManager.cancel(id);
	}

	/**
	 * Posts the completion notification only when number is positive and differs from the last
	 * recorded count, so repeated calls with the same count raise no new alert. After posting it
	 * stores number and refreshes the progress notification with pendingnumber, which needs
	 * showProgressNotify to have run when pendingnumber is positive.
	 */
	public static void showCompleteNotify(Context context, int number,
			int pendingnumber) {
		if (number == completedCount) {
			return;
		}
		if (number > 0) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(ns);
			CharSequence tickerText = "" + number + "项任务已下载完成";
			long when = System.currentTimeMillis();

			completeNotification = new Notification(R.drawable.ic_notiy_icon,
					tickerText, when);
			// Auto-cancel removes the entry when tapped; the lights flag and default lights make
			// it blink the notification LED.
			completeNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			completeNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			completeNotification.defaults = Notification.DEFAULT_LIGHTS;
			DebugLog.error("tag", "tree down size is:lllllllllllllllllllllllllllllll");

			Context completeNotificationContext = context;
			CharSequence contentTitle = "" + number + "项任务已经完成";
			CharSequence contentText = "点击打开下载管理器";

			Intent completeNotificationintent = new Intent(context,
					AppDownLoadManager.class);
			// Request code 0 and FLAG_UPDATE_CURRENT with the same target activity mean every
			// notification in this class shares one PendingIntent, updated in place rather than
			// duplicated.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					completeNotificationintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			setLatestEventInfo(completeNotification,
					completeNotificationContext, contentTitle, contentText,
					contentIntent); // 事件显示内容
			// Fixed id shared with updateCompleteNotify and cancelCompleteNotify; posting again
			// under it replaces the earlier completion entry.
			final int HELLO_ID = 35332222;

			mNotificationManager.notify(HELLO_ID, completeNotification);
			completedCount = number;
			updateDownloadNotify(context, pendingnumber);
		}

	}

	/**
	 * Builds a fresh progress notification each call, records number as the downloading count and
	 * stores the object for updateDownloadNotify; the ticker uses appName while the title uses
	 * number. It posts even when number is 0.
	 */
	public static void showProgressNotify(Context context, int number,
			String appName) {
		downloadingCount = number;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		CharSequence tickerText = appName + "项任务进行中"; // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis(); // 通知产生的时间

		progressNotification = new Notification(R.drawable.ic_notiy_icon,
				tickerText, when);
		progressNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		progressNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		progressNotification.defaults = Notification.DEFAULT_LIGHTS;

		Context progressNotificationContext = context;
		CharSequence contentTitle = "" + number + "项任务下载中"; // 通知栏标题
		CharSequence contentText = "点击打开下载管理器"; // 通知栏内容
		Intent progressNotificationintent = new Intent(context,
				AppDownLoadManager.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				progressNotificationintent, PendingIntent.FLAG_UPDATE_CURRENT);

		setLatestEventInfo(progressNotification, progressNotificationContext,
				contentTitle, contentText, contentIntent); // 事件显示内容

		// Same id as updateDownloadNotify and clearUpdateNotify, so those calls edit or remove
		// this entry.
		final int HELLO_ID = 35331111;

		mNotificationManager.notify(HELLO_ID, progressNotification);
	}

	/**
	 * Posts the failure notification only for a positive count; a zero or negative count leaves
	 * any earlier failure entry in place.
	 */
	public static void showFailNotify(Context context, int number) {
		if (number > 0) {

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(ns);
			CharSequence tickerText = "" + number + "项任务下载失败";
			long when = System.currentTimeMillis();

			failNotification = new Notification(R.drawable.ic_notiy_icon,
					tickerText, when);
			failNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			failNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			failNotification.defaults = Notification.DEFAULT_LIGHTS;

			Context failNotificationContext = context;
			CharSequence contentTitle = "" + number + "项任务下载失败";
			CharSequence contentText = "点击打开下载管理器";

			Intent failNotificationintent = new Intent(context,
					AppDownLoadManager.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					failNotificationintent, PendingIntent.FLAG_UPDATE_CURRENT);
			setLatestEventInfo(failNotification, failNotificationContext,
					contentTitle, contentText, contentIntent); // 事件显示内容

			// Fixed failure id, also used by cancelFailNotify.
			final int HELLO_ID = 35330000;

			mNotificationManager.notify(HELLO_ID, failNotification);
		}

	}

	/**
	 * Records number as the completed count, then re-posts the stored completion notification with
	 * the new title, or cancels it when number is 0 or less. A positive count before
	 * showCompleteNotify has run leaves completeNotification null.
	 */
	public static void updateCompleteNotify(Context context, int number) {
		completedCount = number;

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		if (number > 0) {
			Context completeNotificationContext = context;
			CharSequence contentTitle = "" + number + "项任务已经完成";
			CharSequence contentText = "点击打开下载管理器";

			Intent completeNotificationintent = new Intent(context,
					AppDownLoadManager.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					completeNotificationintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			setLatestEventInfo(completeNotification,
					completeNotificationContext, contentTitle, contentText,
					contentIntent); // 事件显示内容
			final int HELLO_ID = 35332222;

			mNotificationManager.notify(HELLO_ID, completeNotification);
		} else {
			mNotificationManager.cancel(35332222);
		}

	}

	public static void cancelCompleteNotify(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		mNotificationManager.cancel(35332222);
	}

	public static void cancelFailNotify(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		mNotificationManager.cancel(35330000);
	}

	/**
	 * Refreshes the progress entry to show number running tasks, or cancels it when none remain. A
	 * positive number requires progressNotification from an earlier showProgressNotify call.
	 */
	public static void updateDownloadNotify(Context context, int number) {
		DebugLog.error("tag", "remove notify is begin2：" + number);

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		Context progressNotificationContext = context;
		if (number > 0)// 如果有任务在执行状态
		{

			Intent progressNotificationintent = new Intent(context,
					AppDownLoadManager.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					progressNotificationintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			CharSequence contentTitle = "" + number + "项任务下载中"; // 通知栏标题
			CharSequence contentText = "点击打开下载管理器"; // 通知栏内容
			progressNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			setLatestEventInfo(progressNotification,
					progressNotificationContext, contentTitle, contentText,
					contentIntent); // 事件显示内容
			final int HELLO_ID = 35331111;

			mNotificationManager.notify(HELLO_ID, progressNotification);

		} else {
			mNotificationManager.cancel(35331111);
			DebugLog.error("tag", "remove notify is run cancel");

		}
	}

	/**
	 * Removes the progress and failure notifications, but leaves the completion and
	 * update-available entries.
	 */
	public static void clearUpdateNotify(Context context) {

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		DebugLog.error("tag", "tree option clear notify si run");
		final int HELLO_ID = 35331111;
		mNotificationManager.cancel(HELLO_ID);
		cancelFailNotify(context);
	}

	/**
	 * Removes the progress, completion and failure notifications; the update-available entry
	 * stays.
	 */
	public static void clearAllNotify(Context context) {
		clearUpdateNotify(context);
		cancelCompleteNotify(context);
		cancelFailNotify(context);

	}

	/**
	 * Sorts in place with the comparator chosen by type: 0 pinyin name order, 1 date, 2 count; any
	 * other type returns the list unsorted. When the previous sort saw a different size, the
	 * argument is replaced by a fresh list built from the application's installed map, so a call
	 * after one app was added or removed sorts current data. The returned list may therefore not
	 * be the one passed in.
	 */
	public static ArrayList sortApps(ArrayList appList, int type, Context con) {

		// Example: a previous sort of 20 apps followed by a call with 21 triggers the reload; a
		// first call, with lastListSize still 0, never does.
		if (lastListSize != 0 && lastListSize != appList.size()) {
			MyApplication app = MyApplication.getInstance();
			app.getInstalledMap();
			ArrayList list = AppManage.toAppList(app.installedMap);
			appList = list;
		}
		if (type == 0) {
			long start = System.currentTimeMillis();
			Collections.sort(appList, new PinyinComparator());
			long end = System.currentTimeMillis() - start;
			DebugLog.error("tag", "tree 中文排序 is hao shi is" + end);
		} else if (type == 1) {
			long start = System.currentTimeMillis();
			Collections.sort(appList, new ByDateComparator());
			long end = System.currentTimeMillis() - start;
			DebugLog.error("tag", "tree 时间排序 is hao shi is" + end);
		} else if (type == 2) {
			Collections.sort(appList, new ByCountComparator());
		}
		// Recorded after sorting, so the next call compares against the size just returned.
		lastListSize = appList.size();
		return appList;
	}

	/**
	 * Posts an update-available notification that opens the app management screen, or cancels it
	 * when number is 0 or less; each positive call builds a new Notification object, which is not
	 * stored.
	 */
	public static void showUpdateNotify(Context context, int number) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		if (number > 0) {
			Notification noti;
			PendingIntent contentIntent;
			CharSequence contentTitle;
			CharSequence contentText;
			CharSequence tickerText = "您有" + String.valueOf(number)
					+ "个应用可更新"; // 状态栏消息

			noti = new Notification(R.drawable.ic_notiy_icon, tickerText,
					System.currentTimeMillis());
			noti.flags |= Notification.FLAG_AUTO_CANCEL;

			noti.flags |= Notification.FLAG_SHOW_LIGHTS;
			noti.defaults = Notification.DEFAULT_LIGHTS;

			Context progressNotificationContext = context;

			contentTitle = "" + number + "个应用可更新"; // 通知栏标题
			contentText = "您下载的应用有更新版本啦，点此更新";
			Intent progressNotificationintent = new Intent(context,
					AppManageActivity.class);
			contentIntent = PendingIntent.getActivity(context, 0,
					progressNotificationintent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			setLatestEventInfo(noti, progressNotificationContext, contentTitle,
					contentText, contentIntent); // 事件显示内容
			// Fixed id also used by cancelUpdateNotify and by the cancel in the else branch.
			final int HELLO_ID = 35333533;

			mNotificationManager.notify(HELLO_ID, noti);

		} else {
			mNotificationManager.cancel(35333533);

		}
	}

	public static void cancelUpdateNotify(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		mNotificationManager.cancel(35333533);
	}

	/**
	 * Requests installation of the APK at path with request code 100 through a three-step chain:
	 * the explicit system installer component, then the generic view intent for the package MIME
	 * type, then a plain startActivity. A context that is not an Activity throws
	 * ClassCastException at each cast, so it reaches the last step, which needs no Activity.
	 */
	public static void installApk(Context context, String path) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(path));

		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

		// The read-grant flag is set only on the generic intent, not on the explicit installer
		// intent built below.
		installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// 先尝试直接启动系统安装器，失败时再用通用的安装意图
		Intent miui = new Intent();
		miui.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
		miui.setDataAndType(uri, "application/vnd.android.package-archive");

		try {
			((Activity) context).startActivityForResult(miui, 100);
			DebugLog.error("star", "installDownload~~~~~~~~~~~~~~~~~~~");
		} catch (Exception e) {
			DebugLog.error("tag", "have a catch exception" + e.toString());
			try {
				((Activity) context).startActivityForResult(installIntent, 100);
			} catch (Exception e2) {

				// The logged text uses the first exception, not e2.
				DebugLog.error("tag", "have a catch exception2" + e.toString());
				context.startActivity(installIntent);
			}

		}

	}

	/**
	 * Launches the system uninstall screen for the package through a package: URI; an empty or
	 * null name shows a failure toast instead.
	 */
	public static void uninstallApp(Context context, String packageName) {

		if (!TextUtils.isEmpty(packageName)) {

			Uri packageURI = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);

			if (uninstallIntent != null) {
				context.startActivity(uninstallIntent);
			} else {
				Toast.makeText(context, "卸载失败!", Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(context, "卸载失败!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * All formatters here create a new SimpleDateFormat per call because the class is not
	 * thread-safe, and they use the default locale and time zone, so the same instant can print a
	 * different day on another device.
	 */
	public static String formatDate(long millis) {
		SimpleDateFormat standardFormat = new SimpleDateFormat("yyyy年MM月dd日");
		String result = standardFormat.format(new Date(millis));
		return result;
	}

	public static String formatDateDash(long millis) {
		SimpleDateFormat standardFormat = new SimpleDateFormat("yyyy-MM-dd");
		String result = standardFormat.format(new Date(millis));
		return result;
	}

	/**
	 * Takes seconds rather than milliseconds: 1,400,000,000 becomes 1,400,000,000,000 ms before
	 * formatting.
	 */
	public static String formatDateSeconds(long seconds) {
		SimpleDateFormat standardFormat = new SimpleDateFormat("yyyy-MM-dd");
		String result = standardFormat.format(new Date(seconds * 1000));
		return result;
	}

	public static String formatMonthDay(long millis) {
		SimpleDateFormat standardFormat = new SimpleDateFormat("MM月dd日");
		String result = standardFormat.format(new Date(millis));
		return result;
	}

	/**
	 * Percent with at most one decimal; DecimalFormat scales by 100, so 1 of 3 gives "33.3%" and 1
	 * of 2 gives "50%". Rounding is half-even. Returns "0%" when either value is 0.
	 */
	public static String formatPercent(long downloaded, long total) {
		String result = "0%";
		if (downloaded != 0 && total != 0) {
			double percent = (downloaded * 1.0 / total);
			DecimalFormat df = new DecimalFormat("#.#%");
			result = df.format(percent);
		}
		return result;
	}

	/**
	 * Same one-decimal percent for a download task; null or a zero total gives "0%".
	 */
	public static String formatPercentOfStats(DownloadTask stats) {
		String result = "0%";
		if (stats != null && stats.totalSize != 0) {
			double percent = (stats.downloadedSize * 1.0 / stats.totalSize);
			DecimalFormat df = new DecimalFormat("#.#%");
			result = df.format(percent);
		}
		return result;
	}

	/**
	 * The anchored pattern can match only once, at the start, so the loop removes at most one
	 * leading run of whitespace; the final trim also strips trailing whitespace and other
	 * characters at or below U+0020. A null argument throws from the matcher.
	 */
	public static String trimLeading(String originStr) {
		String result = originStr;

		Pattern p = Pattern.compile("^\\s+");
		Matcher m = p.matcher(originStr);

		while (m.find()) {
			result = result.substring(m.group(0).length());
		}

		return result.trim();
	}

	// 取名称首字母：英文字母转大写，汉字取拼音首字母，其余返回"#"
	public static String getFirstLetter(String name) {
		// Null or empty names are replaced by "#", so chars always has a first element. The result
		// depends on that character: an ASCII letter is upper-cased ("abc" gives "A"); a character
		// in U+4E00 to U+9FA5 gives the first letter of its first upper-case, toneless pinyin
		// reading, so a reading of "WEI" gives "W"; anything else, such as "3D", gives "#".
		char[] buffer = new char[!TextUtils.isEmpty(name) ? name.length() : 1];
		char[] chars;
		if (!TextUtils.isEmpty(name)) {
			chars = name.toCharArray();
		} else {
			chars = "#".toCharArray();
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		Pattern letterPattern = Pattern.compile("^[A-Za-z]+");
		Pattern chinesePattern = Pattern.compile("[\\u4E00-\\u9FA5]+");
		String first = String.valueOf(chars[0]);
		String result;
		if (letterPattern.matcher(first).matches()) {
			result = first.toUpperCase();
		} else if (chinesePattern.matcher(first).matches()) {
			try {
				// toHanyuPinyinStringArray can return null; the NullPointerException then lands in
				// the generic catch and the result is "".
				result = "" + PinyinHelper.toHanyuPinyinStringArray(chars[0], format)[0].charAt(0);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
				result = "";
			} catch (Exception e) {
				Log.e("tag", "catch exp:" + e.toString());
				result = "";
			}
		} else {
			result = "#";
		}
		return result;
	}

	/**
	 * Plays the bundled completion sound and releases the player once playback ends;
	 * MediaPlayer.create returns null when the resource cannot be prepared, which would throw on
	 * the next line.
	 */
	public static void playCompleteSound(Context context) {
		MediaPlayer player = MediaPlayer.create(context,
				R.raw.download_complete);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * Classifies date against today, an expiry date and a grace date, all parsed as yyyy-MM-dd,
	 * with checks in this order: before expiry gives 0; equal to today gives 1; on or between
	 * expiry and grace gives 2; anything later gives -1. A parse failure of any of the four
	 * strings also gives -1. A null date is replaced with a fixed default before parsing.
	 */
	public static int getDateStatus(String date, String expiredDate,
			String graceDate) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		if (null == date) {
			date = "2013-1-1";

		}
		try {
			// The default SimpleDateFormat is lenient, so single-digit months and days parse as
			// well as two-digit ones.
			Date d = df.parse(date);
			String strTime = AppHelper.getTodayDate();

			Date dtoday = df.parse(strTime);

			Date dexpire = df.parse(expiredDate);
			Date dgrace = df.parse(graceDate);

			// Because the before-expiry test runs first, a date that is both before expiry and
			// today returns 0, not 1.
			if (d.before(dexpire)) {
				return 0;
			} else if ((d.compareTo(dtoday) == 0)) {
				return 1;

			} else if ((d.after(dexpire) && d.before(dgrace))
					|| (d.compareTo(dexpire) == 0)
					|| (d.compareTo(dgrace) == 0)) {
				return 2;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Parses a yyyy-MM-dd string, substituting the same fixed default as getDateStatus for null;
	 * returns null and prints the error when parsing fails.
	 */
	public static Date parseDate(String date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		if (null == date) {
			date = "2013-1-1";

		}
		Date d = null;
		try {
			d = df.parse(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;

	}

	/**
	 * Today as yyyy-MM-dd in the default time zone, the form getDateStatus compares against.
	 */
	public static String getTodayDate() {
		long time = System.currentTimeMillis();
		SimpleDateFormat standardFormat = new SimpleDateFormat("yyyy-MM-dd");
		String result = standardFormat.format(new Date(time));
		return result;
	}

	/**
	 * Day offset from today back to this week's Monday. Calendar numbers Sunday as 1 and Monday as
	 * 2, so Wednesday (4) gives -2 and Sunday, treated as the end of the week, gives -6.
	 */
	private static int getMondayOffset() {
		Calendar c = Calendar.getInstance();
		int d = 0;
		int week = c.get(Calendar.DAY_OF_WEEK);
		if (week == 1) {
			d = -6;
		} else {
			d = 2 - week;
		}
		return d;
	}

	public static String getMondayDate() {
		int d = getMondayOffset();

		Time t = new Time();
		t.setToNow();
		int today = t.monthDay;
		// The offset is added to the day of month directly, with no adjustment across a month
		// boundary.
		int mondayDay = today + d;

		// Time.month counts from 0, hence the +1; the parts are not zero-padded, so the third
		// month prints as 3.
		String monday = t.year + "-" + (t.month + 1) + "-" + mondayDay;

		return monday;

	}

	public static String getSundayDate() {
		int d = getMondayOffset();

		Time t = new Time();
		t.setToNow();
		int today = t.monthDay;
		int mondayDay = today + d;

		// Sunday is Monday's day number plus 6, built the same way as getMondayDate.
		int sundayDay = mondayDay + 6;
		String monday = t.year + "-" + (t.month + 1) + "-" + sundayDay;

		return monday;

	}

	public static void setListener(Marker marker) {
		AppHelper.listener = marker;

	}

	/**
	 * Posts the list of installed user packages and versions as the native_apps form field and
	 * maps each element of the returned JSON array to an AppInfo. Unlike the other fetchers it
	 * does not call applyProxy and uses longer timeouts of 50 and 100 seconds. Any exception or a
	 * non-200 status gives null.
	 */
	public static ArrayList fetchUpdateAppsList(Context context) {
		String address = "http://setup.market.example/newappupdate/";

		HttpPost httpPost = new HttpPost(address);
		List nameValuePairs = new ArrayList();
		String pl = AppHelper.getInstalledPackagesInfo(context);
		nameValuePairs.add(new BasicNameValuePair("native_apps", pl));

		try {
			httpPost.setEntity((new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8")));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout",
					50000);
			httpClient.getParams().setParameter("http.socket.timeout", 100000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			DebugLog.error("tag", "trdd httpResponse code:"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine()
					.getStatusCode() == HttpStatus.SC_OK) {
				ArrayList appList = new ArrayList();
				String response = EntityUtils.toString(httpResponse.getEntity());

				// This reply is a top-level array; an object here would throw ClassCastException,
				// caught below as null.
				JSONArray jsonArray = (JSONArray) (new JSONTokener(response)
						.nextValue());
				for (int i = 0; i < jsonArray.length(); i++) {
					AppInfo info = new AppInfo();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					info.packageName = getStringField(jsonObject,
							"package");
					info.versionName = getStringField(jsonObject, "version");
					info.versionCode = getIntField(jsonObject,
							"versioncode");
					// Here the download link is read from url, whereas the list fetchers read it
					// from address.
					info.url = getStringField(jsonObject, "url");

					info.iconUrl = getStringField(jsonObject, "icon");
					info.size = getStringField(jsonObject, "size");
					info.name = getStringField(jsonObject,
							"topic_cn");
					info.type = getStringField(jsonObject, "type");
					info.id = getStringField(jsonObject, "id");
					info.rating = getStringField(jsonObject, "star");
					appList.add(info);
				}
				return appList;
			}
		} catch (Exception e) {
			System.out.println("catch a exp:" + e.toString());
			return null;
		}
		return null;
	}
	/**
	 * The four settings flags share the settings file under the keys install, delete, notiy and
	 * wifi; the readers below use defaults of true, false, true and false.
	 */
	public static void setInstallFlag(Context context, boolean flag){
		
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
		.putBoolean("install", flag).commit();
		
	}
	
	public static void setDeleteFlag(Context context, boolean flag){
		
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
		.putBoolean("delete", flag).commit();
		
	}


	public static void setNotifyFlag(Context context, boolean flag){
		
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
		.putBoolean("notiy", flag).commit();
		
	}
	
	public static void setWifiOnly(Context context, boolean flag){
		
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
		.putBoolean("wifi", flag).commit();
		
	}
	
	/**
	 * Defaults to false, so downloads are not limited to Wi-Fi until setWifiOnly(true) is stored.
	 */
	public static boolean isWifiOnly(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("wifi", false);
	}
	
	public static boolean isInstallEnabled(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("install", true);
		
	}

	public static boolean isDeleteEnabled(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("delete", false);
		
	}

	public static boolean isNotifyEnabled(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("notiy", true);
		
	}
	
	/**
	 * Stored in the url preferences file, next to apkUrl, rather than in settings.
	 */
	public static void setInstallPhoneFlag(Context context, boolean flag){
		
		context.getSharedPreferences("url", context.MODE_PRIVATE).edit().putBoolean("isInstallPhone", flag)
				.commit();
		
	}
	
	public static boolean isInstallPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences("url",
				context.MODE_PRIVATE);
		boolean isInstallPhone = sp.getBoolean(
				"isInstallPhone", false);

		return false;
	}
	
	public static void setApkUrl(Context context, String url){
		context.getSharedPreferences("url", Context.MODE_PRIVATE).edit().putString("apkUrl", url)
				.commit();
		
	}
	
	/**
	 * Returns "" when no URL has been stored.
	 */
	public static String getApkUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences("url",
				Context.MODE_PRIVATE);
		String apkUrl = sp.getString(
				"apkUrl", "");
		return apkUrl;
	}
	
	public static void setLastUpdateTime(Context context, long time){
		context.getSharedPreferences("share", Context.MODE_PRIVATE).edit()
		.putLong("last_update_time", time).commit();

		
	}
	
	/**
	 * Returns 0 when no update time has been stored.
	 */
	public static long getLastUpdateTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("share",
				Context.MODE_PRIVATE);
		long time = sp.getLong("last_update_time", 0);
		return time;
	}
	
	/**
	 * Sort choice passed to sortApps; 0, the pinyin order, when nothing is stored or after
	 * clearSortPrefs.
	 */
	public static int getSortIndex(Context context){
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("Sort", Context.MODE_PRIVATE);

		return sharedPreferences.getInt("sort_index", 0);
	}
	
	public static void setSortIndex(Context context, int index){
		context.getSharedPreferences("Sort", Context.MODE_PRIVATE).edit()
		.putInt("sort_index", index).commit();
		
	}
	
	public static void setUpdateCount(Context context, int count){
		context.getSharedPreferences("UpdateApp", Context.MODE_PRIVATE).edit()
		.putInt("update", count).commit();

		
	}
	
	/**
	 * Returns the first non-loopback address found, in the order the platform lists interfaces and
	 * addresses, so it may be an IPv6 address; null when none exists or enumeration throws
	 * SocketException.
	 */
	public static String getLocalIp() {
        try {
            // 遍历所有的网络接口
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                // 在所有的接口下再遍历IP
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();
                    // 如果不是回环地址
                    if (!mInetAddress.isLoopbackAddress()) {
                        // 直接返回本地IP地址
                        return mInetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            DebugLog.error("welcome", ex.toString());
        }
        return null;
    }
	
	/**
	 * Starts a new thread running a NotificationUpdater for the task on every call; nothing here
	 * keeps a handle to stop it.
	 */
	public static void startProgressThread(Context context, DownloadTask stats, long totalSize){
		Thread progressThread = new Thread(new NotificationUpdater(stats, context, totalSize));
		progressThread.start();
		
	}
	
	/**
	 * Same WAP test as isWapMode and isProxyNeeded, logging under a different tag.
	 */
	public static boolean isWapModeQuiet(Context context) {// 是否是wap接入模式

		boolean isProxyNeeded = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null || !info.isAvailable()) {

			return isProxyNeeded;
		}

		if (info.getExtraInfo() != null
				&& info.getExtraInfo().toLowerCase().contains("wap")) {

			DebugLog.error("aa", "cnwap mode ,need set proxy");
			isProxyNeeded = true;
		} else {
			DebugLog.error("aa", "normal mode, not need set proxy");
		}

		return isProxyNeeded;
	}

	/**
	 * Icon of an installed package, or null when the package is not installed.
	 */
	public static Drawable getAppIcon(Context context, String sourcePackageName) {
		Drawable appIcon = null;
		PackageManager pm = context.getPackageManager();

		try {
			appIcon = pm.getApplicationIcon(sourcePackageName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appIcon;
	}

	/**
	 * Label, version code and version name of an installed package; when it is not installed the
	 * record is returned with its fields left at their initial values.
	 */
	public static AppRecord getLocalAppInfo(Context context,
			String sourcePackageName) {
		AppRecord ar = new AppRecord();
		PackageManager pm = context.getPackageManager();

		try {
			ar.name = pm.getApplicationInfo(sourcePackageName, 0)
					.loadLabel(pm).toString();
			ar.versionCode = pm.getPackageInfo(sourcePackageName, 0).versionCode;
			ar.versionName = pm.getPackageInfo(sourcePackageName, 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ar;
	}

	/**
	 * Fetches one page of search results into a RecommendResult with current and total page
	 * numbers taken from current and totalpage, and also hands the total page count to the
	 * application state. Returns null for a non-200 status or a body of null, and rethrows every
	 * Throwable unchanged through sneakyThrow.
	 */
	public static RecommendResult fetchSearchResult(Context context, String uri) throws IOException, JSONException {
		String jsonStr;
		RecommendResult searchResult;

		try {
			searchResult = null;
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

			HttpGet post = new HttpGet(uri);

			applyProxy(context, httpclient);
			HttpResponse httpResponse = httpclient.execute(post);
			if (httpResponse.getStatusLine()
					.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));

				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				reader.close();
				jsonStr = builder.toString();

				if (jsonStr.equals("null")) {
					return searchResult;
				} else {
					searchResult = new RecommendResult();
				}
				ArrayList infoList = new ArrayList();
				new SelectionState();
				JSONObject jsonObject = (JSONObject) (new JSONTokener(jsonStr)
						.nextValue());
				String pages = jsonObject.getString("totalpage");
				// Both page values must be decimal strings; otherwise NumberFormatException is
				// rethrown to the caller.
				searchResult.curPage = Integer.valueOf(jsonObject
						.getString("current"));
				searchResult.totalPage = Integer.valueOf(pages);
				MyApplication.getInstance().setState(
						Integer.valueOf(pages).intValue());
				JSONArray jsonarray = jsonObject.getJSONArray("data");
				AppInfo appInfo;
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonObject = (JSONObject) jsonarray.opt(i);
					appInfo = new AppInfo();

					appInfo.iconUrl = getStringField(jsonObject, "icon");

					appInfo.url = getStringField(jsonObject,
							"address");

					appInfo.versionName = getStringField(jsonObject,
							"edition_name");

					appInfo.versionCode = getIntField(jsonObject,
							"edition_code");

					appInfo.size = getStringField(jsonObject, "size");
					appInfo.name = getStringField(jsonObject,
							"topic_cn");

					appInfo.packageName = getStringField(jsonObject,
							"package");
					
					// The id is the hash of the download URL, so it can be negative, two URLs can
					// share one id, and every item with an empty address gets "0".
					appInfo.id = String.valueOf(appInfo.url.hashCode());// 设置了一个id

					infoList.add(appInfo);
				}
				searchResult.items = infoList;
				return searchResult;
			}

		} catch (Throwable arg17) {
			throw AppHelper.<RuntimeException>sneakyThrow(arg17);
		}
		return searchResult;
	}

	/**
	 * True when an active network exists and reports itself available; a null context gives false
	 * instead of throwing.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);// android.permission.ACCESS_NETWORK_STATE
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Requires both isConnected and a CONNECTED state; any exception, including a null context,
	 * yields false.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// 当前网络是连接的
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						// 当前所连接的网络可用
						return true;
					}
				}
			}
		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * True when the Wi-Fi radio is enabled, whether or not it is joined to a network.
	 */
	public static boolean isWifiEnabled(Context context) {

		try {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE); // 获取WIFI服务
			if (wifiMgr != null && WifiManager.WIFI_STATE_ENABLED == wifiMgr.getWifiState()) {
				return true;
			}
		} catch (Exception ex) {

		}
		return false;
	}

	/**
	 * The check applyProxy uses: an available active network whose extra info contains "wap" in
	 * any case.
	 */
	public static boolean isProxyNeeded(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null || !info.isAvailable()) { // 判断当前网络是否可用
			return false;
		}

		if (info.getExtraInfo() != null) { // 当前网络的额外信息
			// 判断当前网络的额外信息中是否包含wap字样
			if (info.getExtraInfo().toLowerCase().contains("wap")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches an app list like fetchAppList but leaves the pages and total fields untouched and
	 * returns null instead of throwing on any failure, including a null uri, a non-200 status or a
	 * body of null. The read timeout here is six seconds.
	 */
	public static ArrayList fetchAppsData(Context context, String uri) {

		if (uri == null) {
			return null;
		}

		String jsonStr;
		ArrayList arrayList;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 6000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

		HttpGet post = new HttpGet(uri);

		try {
			applyProxy(context, httpclient);
			HttpResponse httpResponse = httpclient.execute(post);
			if (httpResponse.getStatusLine()
					.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				reader.close();
				jsonStr = builder.toString();

				if (jsonStr.equals("null")) {
					return null;
				} else {
					arrayList = new ArrayList();
				}
				JSONObject jsonObject = (JSONObject) (new JSONTokener(jsonStr)
						.nextValue());
				JSONArray jsonarray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonObject = (JSONObject) jsonarray.opt(i);
					AppInfo info = new AppInfo();
					info.id = getStringField(jsonObject, "id");
					info.iconUrl = getStringField(jsonObject, "icon");

					info.url = getStringField(jsonObject, "address");

					info.versionName = getStringField(jsonObject, "version");

					info.versionCode = getIntField(jsonObject,
							"versioncode");

					info.type = getStringField(jsonObject, "type");

					info.size = getStringField(jsonObject, "size");
					info.name = getStringField(jsonObject,
							"topic_cn");

					info.downloadCount = getStringField(jsonObject, "see");
					info.rating = getStringField(jsonObject, "star");
					info.packageName = getStringField(jsonObject,
							"package");

					info.imageUrl = getStringField(jsonObject,
							"picture_web");
					info.typeName = getStringField(jsonObject,
							"sort_name");

					arrayList.add(info);
				}
				return arrayList;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches an app's description from intro and its screenshots, appending the picture and
	 * resource values of each entry to the two lists in step so index i of both refers to the same
	 * screenshot. A missing intro or screenshot key throws JSONException, which is caught and
	 * gives null.
	 */
	public static AppDetail fetchAppDetail(Context context, String url) {

		DebugLog.error("devlog", "url=" + url);

		String jsonStr;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpGet post = new HttpGet(url);

		try {
			applyProxy(context, httpclient);
			HttpResponse httpResponse = httpclient.execute(post);
			if (httpResponse.getStatusLine()
					.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				reader.close();
				jsonStr = builder.toString();

				if (jsonStr.equals("null")) {
					return null;
				}

				AppDetail info = new AppDetail();
				JSONObject jsonObject = (JSONObject) (new JSONTokener(jsonStr)
						.nextValue());
				info.description = jsonObject.getString("intro");
				JSONArray jsonarray = jsonObject.getJSONArray("screenshot");
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonObject = (JSONObject) jsonarray.opt(i);
					info.screenshots.add(getStringField(jsonObject,
							"picture"));
					info.screenshotInfo.add(getStringField(jsonObject,
							"resource"));
				}
				return info;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Parses a full list reply, updates the shared pages and total strings, and returns only the
	 * first app. An empty data array makes get(0) throw IndexOutOfBoundsException, which is caught
	 * and gives null.
	 */
	public static AppInfo fetchUpdateApps(Context context, String uri) {

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpGet post = new HttpGet(uri);

		try {
			applyProxy(context, httpclient);
			HttpResponse httpResponse = httpclient.execute(post);
			if (httpResponse.getStatusLine()
					.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				reader.close();
				String jsonStr = builder.toString();

				if (jsonStr.equals("null")) {
					return null;
				}

				ArrayList arrayList = new ArrayList();
				JSONObject jsonObject = (JSONObject) (new JSONTokener(jsonStr)
						.nextValue());
				pages = jsonObject.getString("pages");
				total = jsonObject.getString("total");
				AppHelper.setPages(pages);
				AppHelper.setTotal(total);

				JSONArray jsonarray = jsonObject.getJSONArray("data");
				AppInfo appInfo;
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonObject = (JSONObject) jsonarray.opt(i);
					appInfo = new AppInfo();
					appInfo.id = getStringField(jsonObject, "id");
					appInfo.iconUrl = getStringField(jsonObject, "icon");

					appInfo.url = getStringField(jsonObject,
							"address");

					appInfo.versionName = getStringField(jsonObject,
							"version");

					appInfo.versionCode = getIntField(jsonObject,
							"versioncode");

					appInfo.type = getStringField(jsonObject, "type");

					appInfo.size = getStringField(jsonObject, "size");
					appInfo.name = getStringField(jsonObject,
							"topic_cn");

					appInfo.downloadCount = getStringField(jsonObject, "see");
					appInfo.rating = getStringField(jsonObject, "star");
					appInfo.packageName = getStringField(jsonObject,
							"package");
					appInfo.imageUrl = getStringField(jsonObject,
							"picture_web");
					appInfo.typeName = getStringField(jsonObject,
							"sort_name");

					arrayList.add(appInfo);
				}
				return ((AppInfo) arrayList.get(0));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds a map of categories keyed by cate_id, so a repeated id keeps only the last entry and
	 * a missing id becomes the key "". The total count comes through getIntField and is -1 when
	 * absent. Any failure gives null.
	 */
	public static Map fetchCategoriesMap(Context context, String uri) {

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

		HttpGet post = new HttpGet(uri);

		try {
			applyProxy(context, httpclient);
			HttpResponse httpResponse = httpclient.execute(post);
			if (httpResponse.getStatusLine()
					.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				reader.close();
				String jsonStr = builder.toString();

				if (jsonStr.equals("null")) {
					return null;
				}

				Map map = new HashMap();
				JSONObject jsonObject = (JSONObject) (new JSONTokener(jsonStr)
						.nextValue());
				JSONArray jsonarray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonObject = (JSONObject) jsonarray.opt(i);
					SubjectInfo subject = new SubjectInfo();
					subject.cateId = getStringField(jsonObject, "cate_id");
					subject.title = getStringField(jsonObject,
							"cate_name");

					subject.imageUrl = getStringField(jsonObject, "cover_url1");

					subject.bigImageUrl = getStringField(jsonObject, "cover_url2");

					subject.url = getStringField(jsonObject, "appurl");
					subject.parentId = getStringField(jsonObject,
							"children");
					subject.total = getIntField(jsonObject, "total");

					map.put(subject.cateId, subject);
				}
				return map;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same category parsing as fetchCategoriesMap but keeps server order in a list, allows
	 * duplicate ids and does not read total.
	 */
	public static ArrayList fetchCategories(Context context, String uri) {

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

		HttpGet post = new HttpGet(uri);

		try {
			applyProxy(context, httpclient);
			HttpResponse httpResponse = httpclient.execute(post);
			if (httpResponse.getStatusLine()
					.getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				reader.close();
				String jsonStr = builder.toString();

				if (jsonStr.equals("null")) {
					return null;
				}

				ArrayList arrayList = new ArrayList();
				JSONObject jsonObject = (JSONObject) (new JSONTokener(jsonStr)
						.nextValue());
				JSONArray jsonarray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonObject = (JSONObject) jsonarray.opt(i);
					SubjectInfo subject = new SubjectInfo();
					subject.cateId = getStringField(jsonObject, "cate_id");
					subject.title = getStringField(jsonObject,
							"cate_name");

					subject.imageUrl = getStringField(jsonObject, "cover_url1");

					subject.bigImageUrl = getStringField(jsonObject, "cover_url2");

					subject.url = getStringField(jsonObject, "appurl");
					subject.parentId = getStringField(jsonObject,
							"children");

					arrayList.add(subject);
				}
				return arrayList;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Encodes each non-system installed package as name|versionCode; with no separator at the
	 * start, e.g. two apps give "a.b|3;c.d|12;". Apps with FLAG_SYSTEM, including updated system
	 * apps, are left out; the result is the native_apps field of fetchUpdateAppsList.
	 */
	public static String getInstalledPackagesInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		List installedList = pm.getInstalledPackages(0);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < installedList.size(); ++i) {
			PackageInfo packageInfo = (PackageInfo) installedList.get(i);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				String packageName = packageInfo.applicationInfo.packageName;
				int version = packageInfo.versionCode;
				builder.append(packageName + "|" + String.valueOf(version)
						+ ";");
			}
		}
		return builder.toString();
	}

	/**
	 * Builds a map from package name to AppRecord for non-system apps, with trimmed label,
	 * versions, a yyyy-MM-dd date and the APK size as text and as a count. Synchronized on the
	 * class, so concurrent callers build the map one at a time.
	 */
	public static synchronized Map getInstalledApps(Context context) {
		Map installedAppMaps = new HashMap();
		PackageManager pm = context.getPackageManager();
		List installedList = pm.getInstalledPackages(0);
		for (int i = 0; i < installedList.size(); ++i) {
			PackageInfo packageInfo = (PackageInfo) installedList.get(i);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppRecord ar = new AppRecord();
				ar.name = packageInfo.applicationInfo.loadLabel(
						context.getPackageManager()).toString();
				ar.packageName = packageInfo.applicationInfo.packageName;
				ar.versionCode = packageInfo.versionCode;
				ar.versionName = packageInfo.versionName;
				// API level 8 and below have no firstInstallTime, so the modification time of the
				// APK file stands in for the install date.
				if (Build.VERSION.SDK_INT <= 8) {
					String dir = packageInfo.applicationInfo.publicSourceDir;
					SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd");
					String modify = smf.format(new Date(new File(dir)
							.lastModified()));
					ar.date = modify;
				} else {
					ar.date = formatDateDash(packageInfo.firstInstallTime);
				}
				ar.name = AppHelper.trimLeading(ar.name);
				String dir = packageInfo.applicationInfo.publicSourceDir;
				// The APK byte length is cast to int before formatting and before being stored in
				// count.
				ar.sizeText = AppHelper.formatSize(Integer.valueOf(
						(int) new File(dir).length()).intValue());
				ar.count = Integer.valueOf((int) new File(dir).length());
				installedAppMaps.put(ar.packageName, ar);
			}
		}

		return installedAppMaps;
	}

	/**
	 * Checks for name plus ".apk" in one of the two download directories; an empty or null name is
	 * reported as not downloaded without touching the file system.
	 */
	public static Boolean isApkDownloaded(Context context, String name) {

		if (TextUtils.isEmpty(name)) {
			return false;
		} else {
			File file = null;
			if (AppHelper.isInstallPhone(context)) {
				file = new File(AppHelper.dataDirPath, name + ".apk");
			} else {
				file = new File(AppHelper.appDirPath, name + ".apk");

			}

			return file.exists();
		}

	}

	/**
	 * Schedules a ShowKeyboardTask on the view 300 ms later; each call creates a new Timer with
	 * its own thread.
	 */
	public static void scheduleHide(Context context, View targetView) {
		Timer timer = new Timer();

		timer.schedule(new ShowKeyboardTask(targetView), 300);

	}

	/**
	 * Hides the soft keyboard only when the view is attached to a window, since an unattached view
	 * has no window token to pass.
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null && view.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}
	}

	/*
	 * 添加评论
	 */
	public static CommentPage postComment(String uri, String title, int rate, String content, String sessionId) {

		// Posts a comment with its rating as a form to the comment service and fills a CommentPage
		// from the reply's status, topic, session and new comment id. The messages array is read
		// and logged but not stored. Any missing key, a non-200 status or any exception gives
		// null, and no proxy is applied.
		CommentPage info = new CommentPage();

		HttpPost post = new HttpPost("http://c.market.example/service/market/post");
		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("uri", uri));
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("rate", String.valueOf(rate)));
		nameValuePairs.add(new BasicNameValuePair("content", content));
		nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
		DebugLog.error("tag", "tree send data is :" + content + "rate:" + rate);
		try {
			post.setEntity((new UrlEncodedFormEntity(nameValuePairs, "UTF-8")));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 5000);
			httpClient.getParams().setParameter("http.socket.timeout", 5000);
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String response = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();

				JSONArray messages = jsonObject.getJSONArray("messages");
				String[] stringArray = new String[messages.length()];
				for (int i = 0; i < messages.length(); i++) {
					stringArray[i] = messages.getString(i);
					DebugLog.error("devlog", "stringArray[i]=" + stringArray[i]);
				}

				info.status = jsonObject.getInt("status");
				DebugLog.error("devlog", "postCommentData info.status=" + info.status);
				info.topicId = jsonObject.getInt("topicId");
				DebugLog.error("devlog", "postCommentData info.topicId=" + info.topicId);
				info.topicUri = jsonObject.getString("topicUri");
				DebugLog.error("devlog", "postCommentData info.topicUri=" + info.topicUri);
				info.topicTitle = jsonObject.getString("topicTitle");
				DebugLog.error("devlog", "postCommentData info.topicTitle=" + info.topicTitle);
				info.sessionId = jsonObject.getString("sessionId");
				DebugLog.error("devlog", "postCommentData info.sessionId=" + info.sessionId);
				info.commentId = jsonObject.getInt("commentId");
				DebugLog.error("tag", "tree postCommentData  post is run:" +info.commentId);
			} else {
				info = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
	
	/**
	 * Posts a rating without comment text and returns the updated topic with the count for each
	 * star level, the average as an int and the session id; a missing key, a non-200 status or any
	 * exception gives null.
	 */
	public static CommentPage postRate(String uri, String title, int rate, String sessionId) {

		CommentPage info = new CommentPage();

		HttpPost post = new HttpPost("http://c.market.example/service/market/rate");
		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("uri", uri));
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("rate", String.valueOf(rate)));
		nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));
		DebugLog.error("tag", "tree send msg is:title:" + title+ "tate:"+rate);

		try {
			post.setEntity((new UrlEncodedFormEntity(nameValuePairs, "UTF-8")));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 5000);
			httpClient.getParams().setParameter("http.socket.timeout", 5000);
			HttpResponse httpResponse = httpClient.execute(post);
			Log.e("devlog", "httpResponse.getStatusLine().getStatusCode()=" + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String response = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
				info.status = jsonObject.getInt("status");
				info.topicId = jsonObject.getInt("topicId");
				info.topicUri = jsonObject.getString("topicUri");
				info.topicTitle = jsonObject.getString("topicTitle");
				info.oneStarCount = jsonObject.getInt("rateOne");
				info.twoStarCount = jsonObject.getInt("rateTwo");
				info.threeStarCount = jsonObject.getInt("rateThree");
				info.fourStarCount = jsonObject.getInt("rateFour");
				info.fiveStarCount = jsonObject.getInt("rateFive");
				info.score = jsonObject.getInt("rateAverage");
				info.sessionId = jsonObject.getString("sessionId");
			} else {
				info = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	
	/**
	 * Requests one page of comments, with order, count and offset sent as strings, and fills a
	 * CommentPage with the topic's rating summary and paging values. Top-level keys are read
	 * strictly, so one missing key makes the whole call return null, while each comment is read
	 * leniently with -1 or "" for absent fields. No proxy is applied.
	 */
	public static CommentPage fetchComments(String uri, String title, String order, String count, String offset,
			String sessionId) {

	
		Log.e("devlog", "serverId="+uri);
		Log.e("devlog", "title="+ title);
		CommentPage info = new CommentPage();

		HttpPost post = new HttpPost("http://c.market.example/service/market/getdata");
		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("uri", uri));
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("order", order));
		nameValuePairs.add(new BasicNameValuePair("count", count));
		nameValuePairs.add(new BasicNameValuePair("offset", offset));
		nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));

		try {
			post.setEntity((new UrlEncodedFormEntity(nameValuePairs, "UTF-8")));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 5000);
			httpClient.getParams().setParameter("http.socket.timeout", 5000);
			HttpResponse httpResponse = httpClient.execute(post);
			DebugLog.error("devlog", "httpResponse.getStatusLine().getStatusCode()=" + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String response = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
				info.status = jsonObject.getInt("status");
				info.disabled = jsonObject.getInt("disabled");
				info.topicId = jsonObject.getInt("topicId");
				info.topicUri = jsonObject.getString("topicUri");
				info.topicTitle = jsonObject.getString("topicTitle");
				info.oneStarCount = jsonObject.getInt("rateOne");
				info.twoStarCount = jsonObject.getInt("rateTwo");
				info.threeStarCount = jsonObject.getInt("rateThree");
				info.fourStarCount = jsonObject.getInt("rateFour");
				info.fiveStarCount = jsonObject.getInt("rateFive");
				info.score = jsonObject.getInt("rateAverage");
				info.reply = jsonObject.getInt("reply");
				info.partici = jsonObject.getInt("partici");
				info.order = jsonObject.getString("order");
				info.count = jsonObject.getInt("count");
				info.offset = jsonObject.getInt("offset");
				info.total = jsonObject.getInt("total");
				info.sessionId = jsonObject.getString("sessionId");
				JSONArray jsonarray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonObject = (JSONObject) jsonarray.opt(i);
					CommentInfo comment = new CommentInfo();
					comment.id = getIntField(jsonObject, "id");
					comment.support = getIntField(jsonObject, "support");
					comment.opposition = getIntField(jsonObject, "opposition");
					comment.rating = getIntField(jsonObject, "rate");
					comment.content = getStringField(jsonObject, "content");
					DebugLog.error("devlog", "content=" + comment.content);
					// The time value is read as an int, so it must fit in 32 bits; a missing one
					// becomes -1.
					comment.time = getIntField(jsonObject, "time");
					comment.face = getStringField(jsonObject, "face");
					comment.userName = getStringField(jsonObject, "nickname");
					comment.url = getStringField(jsonObject, "url");
					comment.info = getStringField(jsonObject, "info");
					comment.audited = getIntField(jsonObject, "audited");
					info.comments.add(comment);
				}
			} else {
				info = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * On a WAP network, sets the client's default route to the fixed proxy host on port 80; on
	 * other networks the client's parameters are left untouched, so the request goes directly.
	 */
	public static void applyProxy(Context context, HttpClient httpclient) {

		if (AppHelper.isProxyNeeded(context)) { // wap模式需要设置代理

			if ("10.0.0.172" != null && "10.0.0.172".trim().length() > 0) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);

				httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

		}

	}

	// 把受检异常原样抛出，而不需要在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at run time, so the original exception object is
		// thrown unchanged whatever its type. Callers pick RuntimeException as T, which lets them
		// throw checked exceptions without declaring them.
		throw (T) thrown;
	}

}
