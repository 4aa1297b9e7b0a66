package com.dalrolio.wscommon;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ChatCommonRoutes;
import standin.StandInServer;

/**
 * Job 2: the shared socket tells the game its login result and forwards mail pushes. Its own
 * sandbox (the instrumentedPackages entry changes nothing else): in a shared one the mail SDK's
 * handler, registered first by a mail test, would take the mail pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalrolio.wscommon")
public class CommonWsManagerTest {
    private static boolean sent(String method, String args) {
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[0].equals("WsObject") && m[2].contains("\"name\":\"" + method + "\"") && m[2].contains(args)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loginResultAndMailPushReachTheGame() throws Exception {
        StandInServer server = StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWsManager.initCommonWs(activity, "app1", "secret1", 3, 42L, "sign", 7, 1, 2,
                "autograph", "imgName", "WsObject");
        waitFor("login result", () -> sent("notifyLoginResult", "succ"));

        ChatCommonRoutes.current().pushMailUpdate(42L, "m99");
        waitFor("mail push", () -> sent("notifyWsMessage", "m99"));

        CommonWsManager.closeCommonWs();
        waitFor("close result", () -> sent("notifyCloseResult", "succ"));

        // Debug logging is off here, as in a release build: a failed init still tells the game.
        CommonWsManager.initCommonWs(null, "app1", "secret1", 3, 42L, "sign", 7, 1, 2,
                "autograph", "imgName", "WsObject");
        waitFor("failed login result", () -> sent("notifyLoginResult", "fail"));
        server.stop();
    }
}
