/*
 * Builds and posts local notifications that open MainActivity when tapped, either immediately or
 * after a delay. The delayed path schedules a task on one lazily created static Timer, and
 * ClearAllNotifications both cancels posted notifications and discards that Timer along with every
 * pending task. On Android 8 and later each post first registers a high-importance channel and
 * ties the builder to it. Posting with an id already in use replaces that notification.
 */
package com.dalrolio.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalrolio.twdsaw.gp.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper
{
    private static final String TAG = "NotificationHelper";
    private final static String NOTIFICATION_CHANNEL_ID = "com.dalrolio.twdsaw.notify";
    private final static String NOTIFICATION_CHANNEL_NAME = "TWDGameNotification";
    private final static int REQUEST_CODE_UNITY_ACTIVITY = 1001;
    /**
     * Shared by every delayed call; null until the first delay and again after
     * ClearAllNotifications, which is why ShowNotification recreates it on demand.
     */
    private static Timer _timer;

    public static void ShowNotification(final Context context, final int id, final String contentTitle, final String contentText, final String ticker, long delayMillsecs, final String largeIcon)
    {
        // Zero or negative delays post immediately on the caller's thread; positive ones run later
        // on the Timer's background thread, so 5000 posts about five seconds after the call.
        if(delayMillsecs>0){
            if(_timer == null)
                _timer = new Timer();
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ShowNotification(context,id,contentTitle,contentText,ticker, largeIcon);
                }
            },delayMillsecs);
        }else {
            ShowNotification(context,id,contentTitle,contentText,ticker,largeIcon);
        }
    }

    /**
     * Show the Notification's dialog
     *
     * */
    public static void ShowNotification(Context context, int id, final String contentTitle, final String contentText, final String ticker, final String largeIcon)
    {

        // The small icon is looked up by name at runtime; if no drawable named notification_icon
        // exists, getIdentifier returns 0.
        int appIcon = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
        Intent intent = new Intent(context, MainActivity.class);

        PendingIntent pendingIntent = null;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_UPDATE_CURRENT on older versions. Because the request code is fixed,
        // every notification shares the same PendingIntent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent =  PendingIntent.getActivity(context,REQUEST_CODE_UNITY_ACTIVITY, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            pendingIntent = PendingIntent.getActivity(context,REQUEST_CODE_UNITY_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        //If user touch notification, we will delete notification.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists under this ID is allowed, so repeating it on
            // each post does not fail; the system keeps the existing channel's user-visible
            // behaviour settings.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setBypassDnd(true); // 방해금지 모드 우회
            channel.canBypassDnd(); // 방해금지 모드 상태
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET); // 잠금화면
            channel.enableLights(true); // 불빛
            channel.setLightColor(Color.RED); // 색상
            channel.enableVibration(true); // 진동여부
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}); // 진동 패턴

            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        }
        else{
            // Below Android 8 there are no channels, so the builder takes only a context.
            builder = new NotificationCompat.Builder(context.getApplicationContext());
        }

        builder.setContentIntent(pendingIntent);
        builder.setTicker(ticker);
        builder.setContentText(contentText);
        builder.setContentTitle(contentTitle);
        builder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        builder.setSmallIcon(appIcon);
        if (largeIcon != null && !largeIcon.isEmpty())
        {
            // An unknown name yields id 0, so the ui_hero_02 drawable is used instead; a null or
            // empty name skips the large icon entirely.
            int resId = context.getResources().getIdentifier(largeIcon, "drawable", context.getPackageName());
            if (resId == 0) {
                resId = context.getResources().getIdentifier("ui_hero_02", "drawable", context.getPackageName());
            }

            Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            builder.setLargeIcon(largeIconBitmap);
        }

        // Notification will be vibrate or not?
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        notificationManager.notify(id, builder.build());
    }

    /**
     * Remove all notification
     *
     * */
    public static void ClearAllNotifications(final Context context)
    {
        Log.v(TAG, "clearAllNotifications");

        // Reaches the notification service through the current Unity activity rather than the
        // context argument.
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        if(_timer!=null){
            // Cancelling drops delayed notifications not yet posted, and because a cancelled Timer
            // cannot schedule again, nulling it lets the next delayed call build a fresh one.
            _timer.cancel();
            _timer = null;
        }
    }
}
