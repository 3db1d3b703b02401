/*
 * Classifies the active connection. As a side effect, records in the static wapProxy flag whether
 * a mobile connection's extra info contains "wap", ignoring case.
 */
package com.pridelin.market.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * Written only by getNetworkType on a non-Wi-Fi connection; it keeps its last value while
	 * offline or on Wi-Fi.
	 */
	public static boolean wapProxy = false;

	// Returns 0 when offline, 1 on Wi-Fi and 2 on a mobile connection.
	public static int getNetworkType(Context ct) {
		int netType = 0;
		ConnectivityManager connectMgr = ((ConnectivityManager) ct
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE));
		if (connectMgr == null) {
			netType = 0;
		} else {
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()
					|| !networkInfo.isConnected()) {
				netType = 0;
			} else {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netType = 1;
				} else {
					// Any connected type other than Wi-Fi counts as mobile here.
					if ((networkInfo.getExtraInfo() != null)
							&& networkInfo.getExtraInfo().toLowerCase()
									.contains("wap")) {
						wapProxy = true;
					} else {
						wapProxy = false;
					}

					netType = 2;
				}
			}
		}

		return netType;
	}
}
