/*
 * Queries Android's ConnectivityManager for the active network: one check reports whether it is
 * connected, the other classifies it as Wi-Fi, mobile or none. Both catch every exception, log it,
 * and fall back to the negative answer.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrolio.chat.log.SDKLog;

import skin.support.utils.ContextUtil;

public class NetUtil {
    public static boolean isNetworkConnected() {
        boolean netstate = false;
        try {
            Context context = ContextUtil.getAppContext();
            // Without an application context there is no service to ask, so the answer is not
            // connected.
            if (context == null) return false;
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectivity.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                netstate = mNetworkInfo.isConnected();
            }
        } catch (Exception e) {
            SDKLog.e("NetUtil","isNetworkConnected-e:" + e);
        }
        return netstate;
    }

    private static final String TYPE_NO = "TYPE_NO";

    private static final String TYPE_WIFI = "TYPE_WIFI";

    private static final String TYPE_MOBILE = "TYPE_MOBILE";

    public static String getAPNType(Context context) {
        String netType = TYPE_NO;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo == null) {
                return netType;
            }
            // Only the Wi-Fi and mobile types are mapped; any other active type, such as ethernet,
            // leaves the result at TYPE_NO, as does a null context, which fails inside the try.
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = TYPE_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = TYPE_MOBILE;
            }
        } catch (Exception e) {
            SDKLog.e("NetUtil","getAPNType-e:" + e);
        }
        return netType;
    }
}
