package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for xUtils 2's LogUtils (the library is not served): writes to the Android log.
 */
public class LogUtils {
    private static final String TAG = "xUtils";

    public static void d(String content) {
        Log.d(TAG, content);
    }

    public static void i(String content) {
        Log.i(TAG, content);
    }

    public static void e(String content, Throwable tr) {
        Log.e(TAG, content, tr);
    }
}
