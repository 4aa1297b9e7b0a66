/*
 * Runs Google sign-out and the Play services check against a MainActivity created in setUp, and
 * reads the replies sent to the game from UnityPlayer.messages, which setUp clears. A reply can
 * come from work the main looper has not yet run, so idle polls until a message shows up. The
 * check's failure reply is only sent once its dialog is dismissed.
 */
package com.dalrolio.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dalrolio.twdsaw.gp.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {
    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.messages.clear();
    }

    private static void idle() throws InterruptedException {
        // At most 100 rounds of a 10 ms sleep plus a main-looper drain, about one second, stopping
        // early once a message exists; running out of rounds does not fail, which leaves that to
        // the assertions.
        for (int i = 0; i < 100 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signOutAnswersTheGame() throws Exception {
        GoogleAuthUtils.SignOut("client-1.apps.example", "LoginPanel", "OnSignedOut");
        idle();

        assertEquals(1, UnityPlayer.messages.size());
        assertArrayEquals(new String[]{"LoginPanel", "OnSignedOut", ""}, UnityPlayer.messages.get(0));
    }

    @Test
    public void missingPlayServicesFailTheCheck() throws Exception {
        // The check without a dialog returns false here, where Play services are missing.
        assertFalse(GoogleServiceUtils.PlayServiceCheck2());
        GoogleServiceUtils.PlayServiceCheck(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is sent while the dialog is open; the failure message is expected only after
        // dismiss and a looper drain.
        assertTrue(UnityPlayer.messages.isEmpty());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, UnityPlayer.messages.size());
        assertArrayEquals(new String[]{"PlatformFacade", "OnGoogleServiceCheckFailed", ""}, UnityPlayer.messages.get(0));
    }
}
