/*
 * Stand-in for the agnetty library's log helper: writes to the Android log under one tag.
 */
package com.android.agnetty.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "agnetty";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
