package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's client, which can't be had here: the app reports its
 * screens' pause (a), resume (b) and start (c) to it, and this stand-in records nothing.
 * Its members keep the names the app calls.
 */
public class MobclickAgent {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void c(Context context) {
    }
}
