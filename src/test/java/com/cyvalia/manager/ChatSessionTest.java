package com.cyvalia.manager;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ApkChannelManager;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.ChatCommonRoutes;
import standin.StandInServer;

/** The chat session as the game drives it: init with a game config, user updates, pause, reconnect, destroy. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    private StandInServer server;
    private ChatCommonRoutes routes;

    @Before
    public void setUp() throws Exception {
        // Started anew for each test, and the routes are fetched right after it for the same run
        // rather than kept in a static field.
        server = ChatSDKManagerTest.startServer();
        routes = ChatCommonRoutes.current();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so the next test does not find
        // an earlier session still running.
        ChatSDKManagerTest.destroyChat(server);
    }

    /** How many times the game was told of a void call, by its method name. */
    public static int gameTold(String method) {
        int count = 0;
        // Locks the list itself while scanning it, as every other scan of UnityPlayer.messages in
        // these tests does.
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // Only the third element is read, and null ones are skipped. The closing quote
                // keeps names from matching by prefix: looking for notifyChatInit does not count
                // notifyChatInitFinish.
                if (message[2] != null && message[2].contains("\"methodName\":\"" + method + "\"")) {
                    count++;
                }
            }
        }
        // The count covers every message recorded so far, so a second init shows up as 2 rather
        // than 1.
        return count;
    }

    /** The game's init with a game config; lord level 0 leaves the account level to setAccountLevel. */
    private static void initWithGameConfig(Activity activity, String userName) {
        // The user id is fixed at u7, which the header and login checks expect. The forceInit flag
        // in the config string is what lets the second init in the first test run in full.
        ChatSDKManager.initSDK(activity, "app1", "dev1", "u7", userName, "", 1700000000000L, 12, 5, "en", 0,
                "", "", 0, "{}", "{\"forceInit\":true}", ChatSDKManagerTest.GAME, 0, 0);
    }

    private static String header(StandInServer.Request request, String name) {
        // Header names are matched ignoring case, because HTTP header names are not case-sensitive
        // and the recorded casing can differ.
        for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase(name)) {
                // Only the first value of a repeated header is returned.
                return header.getValue().get(0);
            }
        }
        // An absent header gives null, so the assertEquals that follows fails and shows null.
        return null;
    }

    @Test
    public void initWithGameConfigThenUpdateUserApkChannelAndPause() throws Exception {
        // Set before init, so that the first history request already carries this version.
        ChatSDKManager.setClientVersion("3.4.5");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initWithGameConfig(activity, "Alice");
        waitFor("the game told of the chat init", () -> gameTold("notifyChatInitFinish") == 1);
        // Waiting for a non-empty list makes the get(0) below safe, and it reads the first history
        // pull.
        waitFor("the history pulled", () -> !server.receivedAt("/chat.example/history/").isEmpty());
        // the game's client version rides on the chat HTTP requests
        StandInServer.Request history = server.receivedAt("/chat.example/history/").get(0);
        assertEquals("3.4.5", header(history, "E-Client-Version"));
        assertEquals("u7", header(history, "E-Role-Id"));

        ChatSDKManager.updateUser("u7", "Alicia", "", 1700000000001L, 12, 6, "en", 11, "", "", 0, "{}", 0);
        waitFor("the new name at the server", () -> {
            // Every user-info command sent so far is scanned, since earlier ones may still carry
            // the old name Alice.
            for (JsonObject sent : routes.socket.receivedCmd("user.sdkSetUserInfo")) {
                if ("Alicia".equals(sent.getAsJsonObject("params").get("userName").getAsString())) {
                    return true;
                }
            }
            return false;
        });

        ChatSDKManager.notifyApkChannel("channel_onestore");
        ChatSDKManager.onApplicationPause(true);
        // Runs whatever the calls above queued on the main looper before the state is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApkChannelManager.getInstance().isChannelOneStore());
        assertTrue(ChatCommonManager.getInstance().isPauseStatus());
        ChatSDKManager.onApplicationPause(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ChatCommonManager.getInstance().isPauseStatus());

        // forceInit: the same user's init runs the whole init again
        initWithGameConfig(activity, "Alicia");
        // The cumulative count reaching 2 shows that the second init also finished.
        waitFor("the second chat init", () -> gameTold("notifyChatInitFinish") == 2);
    }

    @Test
    public void droppedSocketReconnectsAndDestroyLogsOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initWithGameConfig(activity, "Alice");
        waitFor("the chat init", () -> gameTold("notifyChatInitFinish") == 1);
        assertTrue(routes.socket.loggedIn().contains("u7"));
        // Set after the first history pull, so only the pull made after the reconnect can carry
        // it.
        ChatSDKManager.setAccountLevel("21");

        routes.socket.dropAll();
        // Two login commands in total, the one from init and one after the drop, with u7 logged in
        // again.
        waitFor("a second login", () -> routes.socket.receivedCmd("cmd.login").size() == 2
                && routes.socket.loggedIn().contains("u7"));
        // the bootstrap runs again: history pulled once more, now with the game's account level
        waitFor("the history pulled again", () -> server.receivedAt("/chat.example/history/").size() == 2);
        // Index 1 is the second history request, the one made after the reconnect.
        assertEquals("21", header(server.receivedAt("/chat.example/history/").get(1), "E-Account-Level"));

        ChatSDKManager.destroySDK(false);
        // An empty logged-in set is taken as the sign that the socket has closed.
        waitFor("the socket closed", () -> routes.socket.loggedIn().isEmpty());
    }
}
