/*
 * Reads and writes simple values in one private SharedPreferences file named by CHAT_SDK_SP_FILE.
 * The methods that take a Context skip the work when it is null and return the caller's default.
 * The others get the application context from ContextUtil. Writes use apply(), which updates the
 * in-memory values at once and saves them to disk in the background.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrolio.chat.log.SDKLog;

import skin.support.utils.ContextUtil;

/**
 * SharedPreferences工具类
 *
 */
public class SPUtil {
    private static final String TAG = "SPUtil";
    private static final String CHAT_SDK_SP_FILE = "chat_sdk_sp";
    public static final String  MESSAGE_AUTO_TRANSLATE = "auto_translate"; // 消息自动翻译配置项 (标识消息的用户语言状态，是否切换到打开自动翻译)
    public static final String  MESSAGE_AUTO_TRANSLATE_USER_SETTING = "auto_translate_user_setting"; // 由用户决定消息自动翻译状态 (只标识消息的用户语言状态，是否切换到打开自动翻译，不局限于是否切换)
    /**
     * Returns -1 when the context is null or the key is absent.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    /**
     * Any exception while saving is caught and logged, so the caller never sees a failed write.
     */
    public static void setBoolean(String key, boolean bSave){
        try {
            Context context = ContextUtil.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(CHAT_SDK_SP_FILE, 0);
            preferences.edit().putBoolean(key, bSave).apply();
        }catch (Exception e){
            SDKLog.e(TAG, "setBoolean-e:" + e.getMessage());
        }
    }

    /**
     * Returns false when the key is absent or the app context is null.
     */
    public static boolean getBoolean(String key){
        return getBoolean(ContextUtil.getAppContext(),key,false);
    }

    private static boolean getBoolean(Context context, String key, boolean nullValue) {
        if (context == null)
            return nullValue;

        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences preferences = context.getSharedPreferences(CHAT_SDK_SP_FILE, 0);
        return preferences.getBoolean(key, nullValue);
    }

    private static long getLong(Context context, String key, long nullValue) {
        if (context == null)
            return nullValue;

        SharedPreferences preferences = context.getSharedPreferences(CHAT_SDK_SP_FILE, 0);
        return preferences.getLong(key, nullValue);
    }

    /**
     * Does nothing when the context is null.
     */
    public static void setLong(Context context, String key, long l) {
        if (context != null) {
            context.getSharedPreferences(CHAT_SDK_SP_FILE, 0).edit().putLong(key, l).apply();
        }
    }

    public static int getInt(String key, int nullValue) {
        Context context = ContextUtil.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(CHAT_SDK_SP_FILE, 0);
        return preferences.getInt(key, nullValue);
    }

    public static void setInt(String key, int value) {
        Context context = ContextUtil.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(CHAT_SDK_SP_FILE, 0);
        preferences.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String nullValue) {
        Context context = ContextUtil.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(CHAT_SDK_SP_FILE, 0);
        // A missing key returns nullValue.
        return preferences.getString(key, nullValue);
    }

    public static void setString(String key, String value) {
        Context context = ContextUtil.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(CHAT_SDK_SP_FILE, 0);
        preferences.edit().putString(key, value).apply();
    }
}
