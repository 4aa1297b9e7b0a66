package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.twdsaw.gp.GoogleIAB;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ChatCommonRoutes;
import standin.StandInServer;

/**
 * The start: the stand-in server runs, MainActivity starts as Unity's host would start it,
 * then the game makes its first static calls. Each UnitySendMessage is printed as it happens.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server at " + server.base);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3f9b2d4e71");
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 500 && !MainActivity.MainGAIDFlag; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("afterUnityCreate done, advertising id " + MainActivity.MainGAID);

        // A mail waiting on the server for the role the game logs in with.
        ChatCommonRoutes.current().putMail(10001L, 1, "Welcome", "Welcome to the server.", null);

        // The game's first calls.
        MainActivity.AddBILogTimer();
        GoogleIAB.StartPayService(true, "gem_100", "", false);
        MailSDKManager.initMailSDK(UnityPlayer.currentActivity, "app1", "5a1e0c3f9b2d4e71", 1, 10001L, "", 0, 1, 1,
                "en", "{}", "{\"needContent\":true}", "MailSDKGameObject", 0);
        ChatSDKManager.initSDK(UnityPlayer.currentActivity, "app1", "5a1e0c3f9b2d4e71", "10001", "Alice", "", System.currentTimeMillis(), 12, 5, "en", 10, "", "", 0, "{}", ChatSDKManagerTest.GAME, 0, 0);
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The game opens the chat over its activity, on the country channel.
        ChatSDKManager.showChatActivity(UnityPlayer.currentActivity, 1, "");
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("chat open: " + ChatSDKManager.isInChat(UnityPlayer.currentActivity));
        System.out.println("BI log id: " + MainActivity.GetBILogId());
        server.stop();
    }
}
