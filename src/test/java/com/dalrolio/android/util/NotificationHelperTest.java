/*
 * Covers NotificationHelper's immediate and delayed notifications, the
 * DelayShowNotificationReceiver broadcast path and ClearAllNotifications, reading each result from
 * the notification manager's shadow. Notification 8 is posted later, so the test checks 7 and 9
 * first and then polls for 8.
 */
package com.dalrolio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrolio.twdsaw.gp.MainActivity;
import com.dalrolio.twdsaw.gp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    @Test
    public void notificationsShowNowLaterAndFromTheReceiverAndClear() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        // An icon name with no matching resource still gives a large icon, and the small icon is
        // the app's notification_icon.
        NotificationHelper.ShowNotification(activity, 7, "Raid", "Your base is under attack", "attack", 0, "no_such_icon");
        // Posted later, with 50 as the delay argument, and an empty icon name that gives no large
        // icon.
        NotificationHelper.ShowNotification(activity, 8, "Energy", "Energy is full", "energy", 50, "");
        // The receiver builds notification 9 from the id, title and content extras.
        activity.sendBroadcast(new Intent(activity, DelayShowNotificationReceiver.class)
                .putExtra("id", 9).putExtra("title", "Gift").putExtra("content", "A gift waits"));
        // Delivers the broadcast and runs any posted main-thread work.
        shadowOf(Looper.getMainLooper()).idle();

        Notification now = notifications.getNotification(7);
        assertEquals("Raid", now.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.notification_icon, now.getSmallIcon().getResId());
        assertNotNull(now.getLargeIcon());
        assertEquals("com.dalrolio.twdsaw.notify", now.getChannelId());
        assertEquals("A gift waits", notifications.getNotification(9).extras.getString(Notification.EXTRA_TEXT));
        // Up to 200 waits of 10 ms, about two seconds, for the delayed notification.
        for (int i = 0; i < 200 && notifications.getNotification(8) == null; i++) {
            Thread.sleep(10);
        }
        assertNull(notifications.getNotification(8).getLargeIcon());

        NotificationHelper.ClearAllNotifications(activity);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
