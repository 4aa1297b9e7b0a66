/*
 * Delegates to ChatCommonManager's singleton on every call, so it returns whatever Context that
 * singleton currently holds.
 */
package com.dalrolio.chat.utils;

import android.content.Context;

import com.dalrolio.chat.common.core.ChatCommonManager;

/**
 * 应用 Context，取自 ChatCommonManager 初始化时传入的 Activity
 */
public class ContextUtil {
    public static Context getAppContext() {
        return ChatCommonManager.getInstance().getContext();
    }
}
