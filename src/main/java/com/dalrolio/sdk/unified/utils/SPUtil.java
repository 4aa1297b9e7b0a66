/*
 * Reads and writes primitive values in private SharedPreferences files through the given context.
 * Calls without a file name use a store chosen by the env value saved by init. Until init runs,
 * env stays 0 and those calls use ELEX_PREFS. Overloads that take a file name ignore env. Writes
 * use apply, so the new value is visible in memory at once and saved to disk in the background.
 */
package com.dalrolio.sdk.unified.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrolio.sdk.unified.EPEnv;

public class SPUtil {

    public static String ELEX_PREFS = "com.dalrolio.sdk";

    /**
     * Selects the default store through getElexPrefs; set only by init.
     */
    private static int env;

    public static void init(int env) {
        SPUtil.env = env;
    }

    /**
     * env 1 uses "com.dalrolio.sdk.sandbox" and env 2 uses "com.dalrolio.sdk.develop". Any other value,
     * including the default 0, uses ELEX_PREFS, which is public and non-final, so reassigning it
     * moves the default store.
     */
    private static String getElexPrefs() {
        String prefs = ELEX_PREFS;
        if (env == EPEnv.SANDBOX) {
            prefs = "com.dalrolio.sdk.sandbox";
        } else if (env == EPEnv.DEVELOP) {
            prefs = "com.dalrolio.sdk.develop";
        }
        return prefs;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        // Writes go through the application context, while reads call getSharedPreferences on the
        // given context; both resolve the same named file.
        return context.getApplicationContext().getSharedPreferences(getElexPrefs(), Context.MODE_PRIVATE).edit();
    }

    private static SharedPreferences.Editor getEditor(Context context, String file) {
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }

    public static void putString(Context context, final String key, final String value) {
        getEditor(context).putString(key, value).apply();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context context, final String key) {
        return getString(context, key, null);
    }

    /**
     * Reading a key that was stored as another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static String getString(Context context, final String key, final String defaultValue) {
        return context.getSharedPreferences(getElexPrefs(), Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Writes to the named file whatever env is set.
     */
    public static void putString(Context context, final String file, final String key, final String value) {
        getEditor(context, file).putString(key, value).apply();
    }

    public static String getString(Context context, final String file, final String key, final String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putInt(Context context, final String key, final int value) {
        getEditor(context).putInt(key, value).apply();
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static int getInt(Context context, final String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, final String key, final int defaultValue) {
        return context.getSharedPreferences(getElexPrefs(), Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putLong(Context context, final String key, final long value) {
        getEditor(context).putLong(key, value).apply();
    }

    public static long getLong(Context context, final String key) {
        return getLong(context, key, 0);
    }

    /**
     * The int default is widened to long before the lookup.
     */
    public static long getLong(Context context, final String key, final int defaultValue) {
        return context.getSharedPreferences(getElexPrefs(), Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, final String key, final boolean value) {
        getEditor(context).putBoolean(key, value).apply();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBoolean(Context context, final String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, final String key,
                                     final boolean defaultValue) {
        return context.getSharedPreferences(getElexPrefs(), Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Like the other file overloads, this writes to the named file whatever env is set.
     */
    public static void putBoolean(Context context, final String file, final String key, final boolean value) {
        getEditor(context, file).putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, final String file, final String key) {
        return getBoolean(context, file, key, false);
    }

    public static boolean getBoolean(Context context, final String file, final String key, final boolean defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
