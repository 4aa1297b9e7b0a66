package com.dalrolio.ecg.chatui.language;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** Job 6: the chat's texts by language key, and the user's language as the game changes it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {
    private StandInServer server;
    /** The game's own language, in which it answers the chat's text requests. */
    private volatile String gameLanguage = "en";
    private final List<String> asked = new CopyOnWriteArrayList<>();

    /** The game: answers getDialogFromGame with its text for the key. */
    private final UnityFunCall game = new UnityFunCall() {
        @Override
        public void callVoidFun(String function) {
        }

        @Override
        public void callVoidFun(String function, String param) {
        }

        @Override
        public String callStringFun(String function) {
            return "";
        }

        @Override
        public String callStringFun(String function, String param) {
            if (!"getDialogFromGame".equals(function)) {
                return "";
            }
            asked.add(param);
            return gameLanguage + " text " + param;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    @After
    public void tearDown() {
        ChatSDKManager.destroySDK(false);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private static void updateUser(String language) {
        ChatSDKManager.updateUser("u7", "Alice", "", 1700000000000L, 12, 5, language, 10, "", "", 0, "{}", 0);
    }

    @Test
    public void textsComeFromTheChatsStringsElseTheGameInTheUsersLanguage() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatSDKManager.initSDK(activity, "app1", "dev1", "u7", "Alice", "", 1700000000000L, 12, 5, "en", 10,
                "", "", 0, "{}", game, 0, 0);
        waitFor("the chat init", () -> {
            synchronized (UnityPlayer.messages) {
                return UnityPlayer.messages.stream().anyMatch(m -> m[2] != null && m[2].contains("notifyChatInitFinish"));
            }
        });
        waitFor("the user's language", () -> LanguageManager.getInstance().getmLanguage() == Language.EN);

        // a key the chat's strings hold ("K" + key), and one only the game knows
        assertEquals("Confirm", LanguageManager.getLangKey("confirm"));
        assertEquals("en text ranking030", LanguageManager.getLangKey("ranking030"));
        assertTrue(asked.contains("ranking030"));

        // the game changes the user's language: the chat takes it, and asks the game again
        gameLanguage = "fr";
        updateUser("fr");
        waitFor("the new language", () -> LanguageManager.getInstance().getmLanguage() == Language.FR);
        assertEquals("fr text ranking030", LanguageManager.getLangKey("ranking030"));
    }
}
