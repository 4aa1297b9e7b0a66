package com.syvibex.uwascreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Objects;

/**
 * Foreground service that turns the screen-capture consent result into a MediaProjection and hands
 * it to the ScreenCaptureFrag singleton.
 */
public class CaptureScreenService extends Service{
    private static boolean debug;

    private int mResultCode;
    private Intent mResultData;
    private MediaProjection mMediaProjection;
    private MediaProjectionManager projectionManager;

    public final String TAG = "uwa_Screencap";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(debug) Log.i(TAG,"onStartCommand");

        // startForeground must run before getMediaProjection; on newer platforms a projection is
        // refused unless a foreground service is already running.
        createNotificationChannel();

        // Extras "code" and "data" are the consent result put here by
        // ScreenCaptureFrag.onActivityResult; a missing code reads as -1.
        mResultCode = intent.getIntExtra("code", -1);
        mResultData = intent.getParcelableExtra("data");
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Fails fast with NullPointerException when the intent carries no "data" extra.
        mMediaProjection = projectionManager.getMediaProjection(mResultCode, Objects.requireNonNull(mResultData));
        ScreenCaptureFrag.getInstance().start(mMediaProjection);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Create service notification channel
    private void createNotificationChannel() {
        if(debug) Log.i(TAG,"createNotificationChannel");

        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //Get Notification.Builder Object
        builder.setSmallIcon(getApplicationInfo().icon); // set small icon for notification
        // Tapping the notification reopens the activity class that hosts the fragment, so the
        // fragment must be attached when this runs or getActivity returns null.
        Intent nfIntent = new Intent(this, (ScreenCaptureFrag.getInstance().getApplicationActivity()).getClass()); //Create the PendingIntent object（touch excuting this PendingIntent object, it will include this package and the name of your startup activity

        // From API 31 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is required
        // there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if(debug) Log.i(TAG,"Create >=31 PendingIntent");

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent) // set PendingIntent for notification
                    .setContentTitle("SMI InstantView") // set title for notification
                    .setContentText("is running......") // set content for notification
                    .setWhen(System.currentTimeMillis()); // set time for notification
        } else  {
            if(debug) Log.i(TAG,"Create <31 PendingIntent");

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pendingIntent) // set PendingIntent for notification
                    .setContentTitle("SMI InstantView") // set title for notification
                    .setContentText("is running......") // set content for notification
                    .setWhen(System.currentTimeMillis()); // set time for notification
        }


        // From API 26 a notification without a channel is not shown, so the id must match the
        // channel created below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("notification_id"); // set channel for notification
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("notification_id", "notification_name", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build(); // get Notification object
        notification.defaults = Notification.DEFAULT_SOUND; // set sound for notification

        // Id 110 must stay non-zero; startForeground rejects an id of 0.
        startForeground(110, notification);

        if(debug) Log.i(TAG,"createNotificationChannel done");
    }



    @Override
    public void onDestroy() {
        // true also removes the notification posted by startForeground.
        stopForeground(true);// stop foreground service and stop notification

        if(debug) Log.e("TAG", "onDestroy");

        super.onDestroy();


    }
}
