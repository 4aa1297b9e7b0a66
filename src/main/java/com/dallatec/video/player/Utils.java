/*
 * Static helpers for the player. One tells whether an activity is non-null and not finishing. The
 * others turn a raw resource, given by name or id, into an android.resource URI in the app's own
 * package, logging any failure and returning null or 0.
 */
package com.dallatec.video.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.dallatec.video.log.SDKLog;

public class Utils
{
    private static final String TAG = "Utils";

    public static boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static Uri getRawUri(Context context, String filename) {
        int resId = getResId(context, "raw", filename);
        // getIdentifier gives 0 when no raw resource has that name, so an unknown name yields null
        // rather than a URI.
        if (resId == 0) {
            return null;
        }
        return getRawUri(context, resId);
    }

    public static Uri getRawUri(Context context, int resId) {
        try {
            String packageName = context.getPackageName();
            String uriPath = "android.resource://" + packageName + "/" + resId;
            return Uri.parse(uriPath);
        } catch (Exception e) {
            SDKLog.e(TAG, "getRawUri err:" + e);
        }
        return null;
    }

    public static int getResId(Context context, String defType, String resName) {
        try {
            final String packageName = context.getPackageName();
            return context.getResources().getIdentifier(resName, defType, packageName);
        } catch (Exception e) {
            SDKLog.e(TAG, "getResId err:" + e);
        }
        return 0;
    }
}
