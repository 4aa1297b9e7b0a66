/*
 * Reads and writes typed values in one private SharedPreferences file, reached through the
 * application context from ContextUtil. Every getter takes a key and a default, and every setter
 * stores the value with apply(). The public constants are the keys used for the auto-translate
 * settings and the GIF expression order.
 */
package com.dalrolio.ecg.chat.helper;

import android.content.Context;

import com.dalrolio.chat.log.SDKLog;

import skin.support.utils.ContextUtil;

public class SPUtil {
    private static final String TAG = "SPUtil";
    /**
     * All methods use this single file, so keys of different types share one namespace; writing an
     * int under a key that already holds a string replaces it.
     */
    private static final String CHAT_SDK_SP_FILE = "chat_sdk_sp";

    // 自动翻译
    public static final String MESSAGE_AUTO_TRANSLATE = "auto_translate";
    public static final String MESSAGE_AUTO_TRANSLATE_INIT_STATE = "auto_translate_init_state";
    public static final String MESSAGE_AUTO_TRANSLATE_USER_SETTING = "auto_translate_user_setting";

    public static final String GIF_EXPRESSION_ORDER = "gif_expression_order";


    /**
     * This setter is the only one that catches exceptions, for example a missing app context, and
     * logs them instead of throwing.
     */
    public static void setBoolean(final String key, final boolean value) {
        try {
            ContextUtil.getAppContext().getSharedPreferences(CHAT_SDK_SP_FILE, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            SDKLog.e(TAG, "setBoolean-e:" + e.getMessage());
        }
    }

    /**
     * A key that was never written reads as false.
     */
    public static boolean getBoolean(final String key) {
        return getBoolean(ContextUtil.getAppContext(), key, false);
    }

    /**
     * A null context returns defValue without touching preferences.
     */
    private static boolean getBoolean(Context context, final String key, final boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences(CHAT_SDK_SP_FILE, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static int getInt(final String key, int defaultValue) {
        // Unlike getBoolean, the getters and setters from here on do not check for a null context,
        // so a missing app context throws.
        return ContextUtil.getAppContext().getSharedPreferences(CHAT_SDK_SP_FILE, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void setInt(final String key, int value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following getInt already sees the value.
        ContextUtil.getAppContext().getSharedPreferences(CHAT_SDK_SP_FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static long getLong(final String key, long defaultValue) {
        return ContextUtil.getAppContext().getSharedPreferences(CHAT_SDK_SP_FILE, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void setLong(final String key, long value) {
        ContextUtil.getAppContext().getSharedPreferences(CHAT_SDK_SP_FILE, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static String getString(final String key, String defaultValue) {
        return ContextUtil.getAppContext().getSharedPreferences(CHAT_SDK_SP_FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setString(final String key, String value) {
        ContextUtil.getAppContext().getSharedPreferences(CHAT_SDK_SP_FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
