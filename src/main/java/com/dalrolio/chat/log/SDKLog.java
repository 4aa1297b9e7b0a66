/*
 * Thin wrapper over android.util.Log: each level passes the tag, the message and any throwable
 * through unchanged.
 */
package com.dalrolio.chat.log;

import android.util.Log;

/**
 * SDK 日志入口
 * 调试日志由 adb shell setprop log.tag.ChatSDK DEBUG 打开
 */
public class SDKLog {
    private static final String DEBUG_TAG = "ChatSDK";

    /**
     * Checks the fixed ChatSDK tag rather than the caller's tag, so one system property turns on
     * debug output across the SDK. d does not consult this check itself, so callers guard with it,
     * as DotApiImpl does.
     */
    public static boolean isDebugLoggable() {
        return Log.isLoggable(DEBUG_TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
