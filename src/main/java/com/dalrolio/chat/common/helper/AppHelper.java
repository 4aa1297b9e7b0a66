/*
 * Reads the app's package name and version from the PackageManager for AppInfo, falling back to an
 * empty string and 0 when the lookup fails.
 */
package com.dalrolio.chat.common.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalrolio.chat.common.model.AppInfo;
import com.dalrolio.chat.log.SDKLog;

public class AppHelper {
    private static final String TAG = "AppHelper";

    public static AppInfo getAppInfo(Context context, String appId) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode exists only from API level 28 on.
        return new AppInfo(appId, getAppPackageName(context), info == null ? "" : info.versionName,
                info == null ? 0 : info.getLongVersionCode());
    }

    public static String getAppPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // A null context throws a NullPointerException here, which the catch turns into a
            // logged null, so callers get the fallbacks instead of a crash.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            SDKLog.e(TAG, "getPackageInfo err:", e);
            return null;
        }
    }
}
