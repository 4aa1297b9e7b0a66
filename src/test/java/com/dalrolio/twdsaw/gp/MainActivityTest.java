package com.dalrolio.twdsaw.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Runs the main looper until the advertising-id lookup has answered. */
    static void awaitGaid() throws InterruptedException {
        for (int i = 0; i < 500 && !MainActivity.MainGAIDFlag; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startCreatesThePlayerAndFallsBackToAndroidId() throws Exception {
        MainActivity.MainGAIDFlag = false;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3f9b2d4e71");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitGaid();

        assertSame(activity, MainActivity.GetCurrentActivity());
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity.findViewById(android.R.id.content));
        String androidId = "5a1e0c3f9b2d4e71";
        assertTrue(MainActivity.MainGAIDFlag);
        assertEquals(androidId, MainActivity.MainGAID);
        assertEquals(androidId, GoogleAdTrack.adid);
        assertEquals(2, GoogleAdTrack.adidGetStatus);
    }
}
