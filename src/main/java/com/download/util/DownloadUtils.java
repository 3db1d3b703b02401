/*
 * Derives a download's file name from its URL and reports whether any network is connected or
 * connecting.
 */
package com.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public class DownloadUtils {

    public static String getFileName(String url) {
        // Takes the text after the last slash before the last '?', or after the last slash when no
        // '?' sits past index 1; a/b/app.apk?v=1 gives app.apk, and a blank result becomes a
        // random UUID plus .apk.
        int qm = url.lastIndexOf('?');
        String filename;
        if (qm > 1) {
            filename = url.substring(url.lastIndexOf('/', qm) + 1, qm);
        } else {
            filename = url.substring(url.lastIndexOf('/') + 1);
        }

        if (filename == null || "".equals(filename.trim())) { // 如果获取不到文件名称
            filename = UUID.randomUUID() + ".apk"; // 默认取一个文件名
        }
        return filename;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // A network still connecting already counts as available.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED || info[i].getState() == NetworkInfo.State.CONNECTING) {
                        isAvailable = true;
                        break;
                    }
                }
            }
        }

        return isAvailable;
    }

}
