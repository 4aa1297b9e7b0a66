/*
 * Wraps one SharedPreferences file, "biConfig", in static accessors. The file handle and a single
 * shared Editor sit in static fields, filled by init or lazily on first use. Every setter commits
 * synchronously. Getters without a default return null, -1 or false for a missing key.
 */
package com.bi.demo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class SharedUtils {
    private static String APP_SAVE = "biConfig";
    public static SharedPreferences shared;
    public static SharedPreferences.Editor edit;

    public static void init(Context context) {
        shared = context.getSharedPreferences(APP_SAVE, Context.MODE_MULTI_PROCESS);
        edit = shared.edit();
    }

    /**
     * Opens the file lazily when init was never called; any Context works, since only
     * getSharedPreferences is used.
     */
    private static SharedPreferences getSP(Context context) {
        if (shared == null) {
            shared = context.getSharedPreferences(APP_SAVE, Context.MODE_MULTI_PROCESS);
        }
        return shared;
    }

    /**
     * One Editor is shared by all setters. The second branch covers the case where getSP has
     * already set shared but no Editor has been made yet.
     */
    private static SharedPreferences.Editor getET(Context context) {
        if (shared == null) {
            shared = context.getSharedPreferences(APP_SAVE, Context.MODE_MULTI_PROCESS);
            edit = shared.edit();
        } else if (edit == null) {
            edit = shared.edit();
        }
        return edit;

    }

    public static void setBoolean(Context context, String key, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getET(context).putBoolean(key, value).commit();
    }

    public static void setString(Context context, String key, String value) {
        // Null is stored as "", so setString(c, "gpid", null) followed by getString(c, "gpid")
        // returns "" rather than null.
        if (value == null || value.equals("")) value = "";
        getET(context).putString(key, value).commit();
    }

    public static void setInt(Context context, String key, int value) {
        getET(context).putInt(key, value).commit();
    }


    public static void setLong(Context context, String key, long value) {
        getET(context).putLong(key, value).commit();
    }


    public static String getString(Context context, String key) {
        return getSP(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key) {
        // The -1 default cannot be told apart from a stored -1; use the overload with a default
        // when that matters.
        return getSP(context).getInt(key, -1);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSP(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key) {
        return getSP(context).getLong(key, -1);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getSP(context).getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getSP(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSP(context).getBoolean(key, defValue);
    }

    public static void remove(Context context, String key) {
        // Removing a key that is not there still commits, with no error.
        getET(context).remove(key).commit();
    }

}
