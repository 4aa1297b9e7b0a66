/*
 * Drives the chat SDK through ChatSDKManager against the server that
 * ChatSDKManagerTest.startServer returns, then polls with waitFor until the SDK's asynchronous
 * work shows up on either side. The pin and mute test puts settings and message history into the
 * route objects before initSDK runs, which is where it expects the SDK to fetch them. The push and
 * avatar test reads what the server received at each path. Every test starts the server in setUp
 * and hands it back in tearDown.
 */
package com.cyvalia.manager;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ChatCommonRoutes;
import standin.ChatCoreRoutes;
import standin.ChatSocialRoutes;
import standin.StandInServer;

/** Per-user settings: pins and mutes kept on the server, the game's push switch and avatar report. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {
    /** A user of this test's own, so that no other test's chat state is met. */
    private static final String ME = "u36";
    /**
     * Set in setUp for each test and passed to ChatSDKManagerTest.destroyChat in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = ChatSDKManagerTest.startServer();
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
        // The first test turns this flag on; switching it off here keeps it from carrying into
        // whichever test runs next.
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":false}");
    }

    private static void initSDK() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSDKManager.initSDK(activity, "app1", "dev1", ME, "Alice", "", 1700000000000L, 12, 5, "en", 10,
                "", "", 0, "{}", ChatSDKManagerTest.GAME, 0, 0);
        // initSDK returns only after the socket route has recorded a login, so callers can query
        // chat state straight after it.
        waitFor("the chat logged in", () -> !ChatCommonRoutes.current().socket.loggedIn().isEmpty());
    }

    @Test
    public void serverSettingsPinAndMuteTheConversationsTheHistoryBrings() throws Exception {
        long now = System.currentTimeMillis();
        // Keys are built as channelType_owner_peer, so with ME = u36 they read 1000_u36_u8 under
        // topChannel and 1000_u36_u9 under noDisturb; both carry the time now, which getTopTime
        // must later return.
        JsonObject setting = JsonParser.parseString("{\"topChannel\":{\"1000_" + ME + "_u8\":{\"channelType\":1000,"
                + "\"channelId\":\"u8\",\"operation\":1,\"time\":" + now + "}},\"noDisturb\":{\"1000_" + ME + "_u9\":"
                + "{\"channelType\":1000,\"channelId\":\"u9\",\"operation\":1,\"time\":" + now + "}}}").getAsJsonObject();
        ChatSocialRoutes.current().settings.put(ME, setting);
        // One incoming private message from each of u8 and u9 to ME, so that a conversation exists
        // for each peer the settings name; the local and server ids differ per sender.
        for (String sender : new String[]{"u8", "u9"}) {
            ChatCoreRoutes.current().messages.add(JsonParser.parseString("{\"dataVersion\":1,\"channelId\":\"" + ME + "\","
                    + "\"channelType\":1000,\"localUUid\":\"l" + sender + "\",\"serverUUid\":\"s" + sender + "\",\"senderUserId\":\""
                    + sender + "\",\"receiverUserId\":\"" + ME + "\",\"sendLocalTime\":1,\"serverTime\":" + now + ",\"content\":\"hi\","
                    + "\"gameType\":0,\"showType\":1}").getAsJsonObject());
        }

        // the game's init order that fetches the user settings before the login
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":true}");
        initSDK();

        // The conversation lookups come only after both last messages are visible.
        waitFor("both private chats", () -> String.valueOf(ChatSDKManager.queryLastMessage(1000, "u8")).contains("hi")
                && String.valueOf(ChatSDKManager.queryLastMessage(1000, "u9")).contains("hi"));
        IConversation pinned = ConversationHelper.queryConversation("u8", ChannelType.SINGLE);
        IConversation muted = ConversationHelper.queryConversation("u9", ChannelType.SINGLE);
        // The settings can land after the messages, so they get a wait of their own.
        waitFor("the settings applied", () -> pinned.isTop() && muted.isNoDisturb());
        assertEquals(now, pinned.getTopTime());
        // Each setting touches only its own peer: u8 is not muted and u9 is not pinned.
        assertTrue(!pinned.isNoDisturb() && !muted.isTop());

        // unpinned here: the server's setting follows
        pinned.setTop(false, now, true);
        // Passes once the server's topChannel map for ME has no entries left after the local
        // unpin.
        waitFor("the pin cleared on the server", () -> ChatSocialRoutes.current().settings.get(ME).getAsJsonObject("topChannel").size() == 0);
    }

    @Test
    public void gamePushSwitchAndAvatarReportReachTheServer() throws Exception {
        initSDK();

        // The push switch goes out as the game's JSON string, which the server must receive
        // unchanged in its data field.
        ChatSDKManager.updateUserSetPushSwitch("{\"alliance\":0}");
        ChatSDKManager.reportAvatar("u8");

        // Each report is a separate request, so each path is waited for before its first body is
        // parsed.
        waitFor("the push switch", () -> !server.receivedAt("/chat.example/chat_v2/user_notification_setting").isEmpty());
        JsonObject pushSwitch = JsonParser.parseString(server.receivedAt("/chat.example/chat_v2/user_notification_setting").get(0).body).getAsJsonObject();
        assertEquals("{\"alliance\":0}", pushSwitch.get("data").getAsString());
        // Both requests carry the logged-in user ME as userId, while the avatar report names u8 as
        // targetUserId.
        assertEquals(ME, pushSwitch.get("userId").getAsString());
        waitFor("the avatar report", () -> !server.receivedAt("/chat.example/chat_v2/report_user_head_portrait").isEmpty());
        JsonObject report = JsonParser.parseString(server.receivedAt("/chat.example/chat_v2/report_user_head_portrait").get(0).body).getAsJsonObject();
        assertEquals("u8", report.get("targetUserId").getAsString());
        assertEquals(ME, report.get("userId").getAsString());
    }
}
