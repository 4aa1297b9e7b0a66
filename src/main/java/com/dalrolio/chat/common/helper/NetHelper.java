/*
 * Answers whether the active network is connected, using the app context from ContextUtil. A
 * missing context, no active network or any exception all give false, so callers never need to
 * catch.
 */
package com.dalrolio.chat.common.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ContextUtil;

public class NetHelper {
    private static final String TAG = "NetHelper";

    public static boolean isNetworkConnected() {
        try {
            Context context = ContextUtil.getAppContext();
            if (context == null) {
                return false;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // disconnected.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            SDKLog.e(TAG, "isNetworkConnected err:", e);
            return false;
        }
    }
}
