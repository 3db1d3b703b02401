/*
 * Static helpers over one private SharedPreferences file, each write applied with a synchronous
 * commit and missing keys read as an empty string or 0. Per-slot URLs are kept under keys url0,
 * url1 and so on.
 */
package com.download.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadPrefs {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.pridelin.market.download", Context.MODE_PRIVATE);
    }

    public static String getString(Context c, String key) {
        SharedPreferences prefs = getPrefs(c);
        if (prefs != null) {
            return prefs.getString(key, "");
        }
        return "";
    }
    
    /**
     * Writes an empty string instead of removing the key; for example slot 2 sets url2 to empty.
     * DownloadManager passes a task's index in its downloading list.
     */
    public static void clearUrl(Context c, int i) {
        putString(c, "url" + i, "");
    }
    
    public static void setUrl(Context c, int i, String url) {
        putString(c, "url" + i, url);
    }

    public static void putLong(Context c, String key, long val) {

        SharedPreferences prefs = getPrefs(c);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, val);
            editor.commit();
        }

    }

    public static void putString(Context c, String key, String val) {

        SharedPreferences prefs = getPrefs(c);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, val);
            editor.commit();
        }
    }

    public static long getLong(Context c, String key) {

        SharedPreferences prefs = getPrefs(c);
        if (prefs != null) {
            return prefs.getLong(key, 0);
        }
        return 0;
    }

    public static void clear(Context c) {

        SharedPreferences prefs = getPrefs(c);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Missing keys count as 0, so adding 200 to an unset key stores 200, and adding 200 to a
     * stored 300 stores 500.
     */
    public static void addLong(Context c, String key, long val) {
        putLong(c, key, getLong(c, key) + val);
    }

    /**
     * Same as clear: every key in the file goes, URL slots included.
     */
    public static void clearAll(Context c) {
        clear(c);
    }
}
