/*
 * Wraps android.util.Log's error, info, debug, verbose and warn calls so that each one writes only
 * while the shared static debugEnabled flag is true.
 */
package com.pridelin.market.control;

import android.util.Log;

public class DebugLog {
	/**
	 * Starts as false, so nothing is logged until a caller sets it.
	 */
	public static boolean debugEnabled = false;
	public static void error(String tag,String debugLog) {
		if (debugEnabled) {
			Log.e(tag, debugLog);
		}
	}
	public static void info(String tag,String debugLog) {
		if (debugEnabled) {
			Log.i(tag, debugLog);
		}
	}

	public static void debug(String tag,String debugLog) {
		if (debugEnabled) {
			Log.d(tag, debugLog);
		}
	}
	public static void verbose(String tag,String debugLog) {
		if (debugEnabled) {
			Log.v(tag, debugLog);
		}
	}
	public static void warn(String tag,String debugLog) {
		if (debugEnabled) {
			Log.w(tag, debugLog);
		}
	}
}
