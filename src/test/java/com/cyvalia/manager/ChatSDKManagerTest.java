/*
 * Robolectric tests of the chat's start-up path as the game drives it, plus helpers that other
 * test classes reuse. startServer launches a local test server and empties the recorded game
 * messages; initAlice and initSDK call ChatSDKManager.initSDK and block until the game hears
 * notifyChatInitFinish; destroyChat tears the chat down in a fixed order. The game side is a
 * UnityFunCall that does nothing, so what the game is told is read from UnityPlayer.messages
 * through the two gameTold searches. Each test uses its own user id because the chat keeps user
 * data across the tests of one JVM.
 */
package com.cyvalia.manager;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.ChatCommonRoutes;
import standin.ChatCoreRoutes;
import standin.StandInServer;

/** The game's chat init: initSDK against the stand-in server, up to a logged-in chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatSDKManagerTest {
    /** The game's callback proxy; the void calls reach the game as UnitySendMessage. */
    public static final UnityFunCall GAME = new Game();

    /** A game that answers the chat's string calls with nothing. */
    public static class Game implements UnityFunCall {
        @Override
        public void callVoidFun(String function) {
        }

        @Override
        public void callVoidFun(String function, String param) {
        }

        @Override
        public String callStringFun(String function) {
            // An empty string answers every query the chat makes of the game.
            return "";
        }

        @Override
        public String callStringFun(String function, String param) {
            return "";
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        destroyChat(server);
    }

    /** Starts the stand-in server, with no message to the game kept yet. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start();
        // Cleared under the list's lock, so messages from an earlier test cannot satisfy this
        // test's gameTold checks.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        return server;
    }

    /**
     * The game's init of Alice on its activity (a null game config: the init without one), until
     * the game is told the chat is ready.
     */
    public static void initAlice(Activity activity, String userId, int serverId, String allianceId, String allianceShortName,
                                 int allianceRank, String extraUserInfo, String gameConfig) throws Exception {
        // City level 5 (the update test raises it to 6), language en and the fixed timestamp, with
        // the caller's server and alliance fields.
        ChatSDKManager.initSDK(activity, "app1", "dev1", userId, "Alice", "", 1700000000000L, serverId, 5, "en", 10,
                allianceId, allianceShortName, allianceRank, extraUserInfo, gameConfig, GAME, 0, 0);
        waitFor("the chat init", () -> gameTold("notifyChatInitFinish"));
    }

    /**
     * Lets the pages finish what they posted while the chat runs, destroys the chat, lets the main
     * looper run, forgets the chat frame (the next test's game activity makes its own) and stops
     * the server.
     */
    public static void destroyChat(StandInServer server) {
        // Idles first so work the pages posted runs while the chat still exists, then idles again
        // for what destroySDK posts.
        shadowOf(Looper.getMainLooper()).idle();
        ChatSDKManager.destroySDK(false);
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragmentManager.get().setChatFrameLayout(null);
        server.stop();
    }

    /** Whether any message to the game so far holds part. */
    public static boolean gameTold(String part) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // Index 2 holds the message text; entries without one are skipped.
                if (message[2] != null && message[2].contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean gameTold(String method, String text) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // The method name is matched with its quotes, so notifyRoomJoin does not also
                // match a longer name that starts with it; text is then any part of the same
                // message.
                if (message[2] != null && message[2].contains("\"" + method + "\"") && message[2].contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The game's init call for the user on server 12, until the game is told the chat is ready.
     * The chat keeps a user's data across the tests of one JVM, so each test has a user of its own.
     */
    public static void initSDK(String userId) throws Exception {
        // A plain Activity, not the game's MainActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSDKManager.initSDK(activity, "app1", "dev1", userId, "Carol", "", 1700000000000L, 12, 5, "en", 10,
                "", "", 0, "{}", GAME, 0, 0);
        // An empty text matches any message naming the method.
        waitFor("the game told of the chat init", () -> gameTold("notifyChatInitFinish", ""));
    }

    @Test
    public void initSDKLogsInPullsHistoryAndTellsTheGame() throws Exception {
        JsonObject earlier = JsonParser.parseString("{\"dataVersion\":1,\"channelId\":\"12\",\"channelType\":1,"
                + "\"localUUid\":\"l1\",\"serverUUid\":\"s0\",\"senderUserId\":\"u8\",\"receiverUserId\":\"\","
                + "\"sendLocalTime\":1,\"serverTime\":" + System.currentTimeMillis() + ",\"content\":\"hello from u8\","
                + "\"gameType\":0,\"showType\":1}").getAsJsonObject();
        // Seeded before init so the history the chat pulls after login includes this message from
        // u8.
        ChatCoreRoutes.current().messages.add(earlier);

        initSDK("c7");

        ChatCommonRoutes routes = ChatCommonRoutes.current();
        // The first login command carries the test's user id.
        assertEquals("c7", routes.socket.receivedCmd("cmd.login").get(0).getAsJsonObject("params").get("userId").getAsString());
        waitFor("the user info sent", () -> !routes.socket.receivedCmd("user.sdkSetUserInfo").isEmpty());
        assertEquals("Carol", routes.socket.receivedCmd("user.sdkSetUserInfo").get(0).getAsJsonObject("params").get("userName").getAsString());
        waitFor("the history pulled", () -> !server.receivedAt("/chat.example/history/").isEmpty());
        waitFor("the history message stored", () -> {
            String last = ChatSDKManager.queryLastMessage(1, "12");
            return last != null && last.contains("hello from u8");
        });
    }

    @Test
    public void anEmptyExtraStillSendsTheUserInfoAfterLoginAndOnUpdate() throws Exception {
        // An empty string as extraUserInfo, where the other calls pass "{}".
        initAlice(Robolectric.buildActivity(Activity.class).setup().get(), "c5", 12, "", "", 0, "", null);
        Map<String, JsonObject> users = ChatCoreRoutes.current().users;
        // users holds what the server received, keyed by user id.
        waitFor("the user info at the server", () -> users.containsKey("c5"));
        // The name sent at login is stored even with the empty extra.
        assertEquals("Alice", users.get("c5").get("userName").getAsString());

        // Same user with city level 6 instead of 5.
        ChatSDKManager.updateUser("c5", "Alice", "", 1700000000000L, 12, 6, "en", 10, "", "", 0, "", 0);
        waitFor("the new city level at the server", () -> users.get("c5").get("cityLevel").getAsInt() == 6);
    }

    @Test
    public void pushedMessageIsStoredAndToldToTheGame() throws Exception {
        initSDK("c6");
        JsonObject push = JsonParser.parseString("{\"cmd\":\"push.chat.send\",\"data\":{\"dataVersion\":1,"
                + "\"channelId\":\"12\",\"channelType\":1,\"localUUid\":\"l9\",\"serverUUid\":\"s9\","
                + "\"senderUserId\":\"u8\",\"receiverUserId\":\"\",\"sendLocalTime\":1,\"serverTime\":"
                + System.currentTimeMillis() + ",\"content\":\"pushed by u8\",\"gameType\":0,\"showType\":1}}").getAsJsonObject();
        // The push is checked to return 1 before the test waits on its effects.
        assertEquals(1, ChatCommonRoutes.current().socket.push("c6", push.toString()));
        waitFor("the game told of the pushed message", () -> gameTold("notifyLastMessage", "pushed by u8"));
        // The stored message takes the server id s9 as its messageUuid.
        assertTrue(ChatSDKManager.queryLastMessage(1, "12").contains("\"messageUuid\":\"s9\""));
    }

    @Test
    public void deletingTheNewestMessageTellsTheGameTheOneBefore() throws Exception {
        initSDK("c10");
        long now = System.currentTimeMillis();
        // Two messages with serverTime now+1 and now+2, so sd2 is the newer.
        for (int i = 1; i <= 2; i++) {
            ChatCommonRoutes.current().socket.push("c10", "{\"cmd\":\"push.chat.send\",\"data\":{\"dataVersion\":1,"
                    + "\"channelId\":\"12\",\"channelType\":1,\"localUUid\":\"ld" + i + "\",\"serverUUid\":\"sd" + i + "\","
                    + "\"senderUserId\":\"u8\",\"receiverUserId\":\"\",\"sendLocalTime\":1,\"serverTime\":" + (now + i)
                    + ",\"content\":\"news " + i + "\",\"gameType\":0,\"showType\":1}}");
        }
        waitFor("the game told of the second message", () -> gameTold("notifyLastMessage", "news 2"));
        // Cleared so the next wait only sees messages sent after the delete.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }

        // Deletes sd2, the newest, leaving sd1.
        ChatCommonRoutes.current().socket.push("c10", "{\"cmd\":\"push.chat.delete\",\"data\":{\"channelId\":\"12\","
                + "\"channelType\":1,\"serverUUid\":\"sd2\",\"senderUserId\":\"u8\",\"serverTime\":" + (now + 2) + "}}");
        waitFor("the game told the first message is the last again", () -> gameTold("notifyLastMessage", "news 1"));
        // The game is told before the channel drops the deleted message.
        waitFor("the first message the last again", () -> ChatSDKManager.queryLastMessage(1, "12").contains("news 1"));
    }

    @Test
    public void aNewAllianceDropsTheOldAlliancesLastMessage() throws Exception {
        // Alliance a1: its channel id joins server and alliance as 12_a1, with channel type 2.
        initAlice(Robolectric.buildActivity(Activity.class).setup().get(), "c8", 12, "a1", "A1", 1, "{}", null);
        JsonObject push = JsonParser.parseString("{\"cmd\":\"push.chat.send\",\"data\":{\"dataVersion\":1,"
                + "\"channelId\":\"12_a1\",\"channelType\":2,\"localUUid\":\"l8\",\"serverUUid\":\"s8\","
                + "\"senderUserId\":\"u8\",\"receiverUserId\":\"\",\"sendLocalTime\":1,\"serverTime\":"
                + System.currentTimeMillis() + ",\"content\":\"old alliance news\",\"gameType\":0,\"showType\":1}}").getAsJsonObject();
        assertEquals(1, ChatCommonRoutes.current().socket.push("c8", push.toString()));
        waitFor("the alliance tab's last message", () -> {
            String last = ChatSDKManager.queryLastMessage(ChatTab.ALLIANCE.value());
            return last != null && last.contains("old alliance news");
        });

        // Moves Alice to alliance a2; the other fields match the init.
        ChatSDKManager.updateUser("c8", "Alice", "", 1700000000000L, 12, 5, "en", 10, "a2", "A2", 1, "{}", 0);
        waitFor("the old alliance's message gone from the alliance tab", () -> {
            String last = ChatSDKManager.queryLastMessage(ChatTab.ALLIANCE.value());
            return last == null || !last.contains("old alliance news");
        });
    }
}
