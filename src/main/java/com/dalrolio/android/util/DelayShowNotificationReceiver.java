/*
 * Receives a broadcast and immediately shows a notification built from its extras, using
 * NotificationHelper's six-argument ShowNotification.
 */
package com.dalrolio.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DelayShowNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationHelper", "Receive Pending Notification");
        // The id extra defaults to 1 when absent, so broadcasts without one replace each other's
        // notification; missing string extras arrive as null.
        NotificationHelper.ShowNotification(context,
                intent.getIntExtra("id",1),
                intent.getStringExtra("title"),
                intent.getStringExtra("content"),
                intent.getStringExtra("ticker"),
                intent.getStringExtra("largeIcon"));
    }
}
