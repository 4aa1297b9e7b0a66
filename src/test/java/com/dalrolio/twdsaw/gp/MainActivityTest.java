/*
 * Drives MainActivity under Robolectric through startup, crash reporting, cutout padding, push
 * intents, game download messages, activity and permission results and a conversion report. Each
 * test starts the activity with setup(), calls its entry points directly and checks shadows,
 * ShadowLog or UnityPlayer.messages, whose entries are {game object, method, message} arrays.
 * MainGAIDFlag and UnityPlayer.messages are static and outlive a test, so tests reset or clear
 * them before relying on them.
 */
package com.dalrolio.twdsaw.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.dalrolio.android.util.ShareUtils;
import com.dalrolio.android.util.ShareUtilsTest;
import com.google.firebase.messaging.MessageForwardingService;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Runs the main looper until the advertising-id lookup has answered. */
    static void awaitGaid() throws InterruptedException {
        // Runs up to 500 rounds of a 10 ms sleep, about five seconds, and idles the main looper
        // each round so callbacks posted by the lookup run; on timeout it returns quietly and the
        // caller's assertions fail.
        for (int i = 0; i < 500 && !MainActivity.MainGAIDFlag; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startCreatesThePlayerAndFallsBackToAndroidId() throws Exception {
        // A true left by an earlier test would end awaitGaid before this activity's lookup has
        // answered.
        MainActivity.MainGAIDFlag = false;
        // Set before setup() because the test expects the lookup started there to fall back to
        // this value.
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

    @Test
    public void crashReportsReachBugly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after setup so only lines logged by the report below are checked.
        ShadowLog.clear();

        activity.new FacebookCrashReport().postCatchedException(new IllegalStateException("boom"));

        // Before the start initialises Bugly, it logs this and drops the report.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("has not been initialed")));
    }

    /**
     * Throws on an empty list, so callers clear or fill the list first.
     */
    static String[] lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void edgeToEdgePadsTheContentBelowTheCutout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // 84 px of safe inset at the top and no bounding rects; the content's top padding should
        // match it.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 84, 0, 0), null, null, null, null);

        content.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());

        assertEquals(84, content.getPaddingTop());
    }

    @Test
    public void pushIsForwardedAndTheIntentKept() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent push = new Intent().putExtra("google.message_id", "m-1").putExtra("body", "hello");
        Intent serverPush = new Intent().putExtra("message_id", "m-2");

        activity.onNewIntent(push);
        // Taken between the two calls so the null check later sees only what the second intent
        // started.
        Intent forwarded = shadowOf(activity).getNextStartedService();
        activity.onNewIntent(serverPush);

        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("hello", forwarded.getStringExtra("body"));
        // Without google.message_id the "from" check fails: nothing is forwarded, the intent is kept.
        assertNull(shadowOf(activity).getNextStartedService());
        // The unforwarded intent becomes the activity's own, the exact object passed in.
        assertSame(serverPush, activity.getIntent());
    }

    @Test
    public void gameControlsTheResourceDownload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.messages.clear();

        activity.UpdateGameDataToNative("{\"type\":301}");
        activity.UpdateGameDataToNative("{\"type\":302}");
        // Trace: the first 301 answers LeBianDownload_100, 302 answers _-3, and the repeated 301
        // afterwards also answers _-3.
        activity.UpdateGameDataToNative("{\"type\":301}");

        assertEquals(3, UnityPlayer.messages.size());
        assertArrayEquals(new String[]{"PlatformFacade", "OnElexUtilityMessageReceive", "LeBianDownload_100"}, UnityPlayer.messages.get(0));
        assertEquals("LeBianDownload_-3", UnityPlayer.messages.get(1)[2]);
        assertEquals("LeBianDownload_-3", UnityPlayer.messages.get(2)[2]);
        assertEquals("", activity.GetGameDataFromNative());
    }

    @Test
    public void activityResultsRecheckPlayServicesAndShareAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.messages.clear();

        // Result code 0 is RESULT_CANCELED; under this request code the activity reports
        // OnGoogleServiceCheckFailed to the game.
        activity.onActivityResult(34850228, 0, null);
        assertEquals("OnGoogleServiceCheckFailed", lastMessage()[1]);

        ShareUtils.Share(activity, "txt", "join me", "Share", "");
        ShareUtilsTest.allowChooser(activity);
        // Granting the write permission makes the activity pass the result on, so the share
        // started above goes ahead with its chooser.
        activity.onRequestPermissionsResult(ShareUtils.CODE_FOR_WRITE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("join me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void conversionPingGoesToTheReporter() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLog.clear();

        GoogleAdTrack.Track("1234567", "purchase", "4.99", false);

        // The single expected line keeps the id and label as passed but shows 0.00 and true, not
        // the 4.99 and false given.
        assertEquals(Collections.singletonList("1234567 purchase 0.00 true"),
                ShadowLog.getLogsForTag("AdWordsConversion").stream().map(l -> l.msg).collect(java.util.stream.Collectors.toList()));
    }
}
