/*
 * On each broadcast it receives, reads the active network and asks the shared transport to
 * reconnect once a connection is up and the configuration manager reports it is initialized.
 */
package com.dalrolio.chat.common.core.transport.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;

public class ConnectNetWorkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectNetWorkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is logged and swallowed, so it never escapes onReceive.
        try{
            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "onReceive");
            }
            ConnectivityManager cm = (ConnectivityManager)context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when there is no active network, which the check below treats as no reconnect.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "onReceive networkInfo: " + info);
            }
            // The init check stops a reconnect being requested before setup has completed.
            if(info != null && info.isConnected() && ChatCommonManager.getInstance().getConfigManager().isInit()){
                ChatCommonManager.getInstance().getTransport().reconnect();
            }
        }catch(Exception ex){
            SDKLog.e(TAG, "onReceive err: ", ex);
        }
    }
}
