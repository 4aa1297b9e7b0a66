/*
 * Robolectric tests of the calls the game makes into a chat that is already logged in: game
 * messages sent in three argument forms and read back through the query methods, gameCallChat
 * commands by name, and the older room calls. Each test starts a local test server, turns three
 * switches on in its chat config, builds a fresh MainActivity and logs in user u31 on server 31;
 * tearDown destroys the chat and turns the database flag back off. Results are checked at the
 * server's socket, in the chat's managers, and in the messages the game was sent.
 */
package com.cyvalia.manager;

import static com.cyvalia.manager.ChatSessionTest.gameTold;
import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrolio.ecg.chat.community.helper.CommunityCoordinatePickerManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.user.UserNoteNameManager;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.NewFriendChoiceFragment;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.GameGiftRecipientsManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ChatCommonRoutes;
import standin.StandInServer;

/** What the game calls once the chat is up: game messages, queries, gameCallChat's names, rooms. */
@RunWith(RobolectricTestRunner.class)
public class ChatGameCallsTest {
    private StandInServer server;
    private ChatCommonRoutes routes;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = ChatSDKManagerTest.startServer();
        // The routes of the server just started; the chat reads this config at login, so the
        // switches must be set before initAlice.
        routes = ChatCommonRoutes.current();
        JsonObject switches = routes.config.getAsJsonObject("chat").getAsJsonObject("switch");
        switches.addProperty("android_city_level_enable", true);
        switches.addProperty("SuperR_gift_function_enable", true);
        switches.addProperty("disableLuckyCard", true);
        // a new game activity: the chat frame of an earlier test's activity is not reused
        ChatFragmentManager.get().setChatFrameLayout(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // server 31: its country channel holds only this test's messages
        // the game's choice to open the chat DB once the config is in, so that its tables follow the config's switches
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":true}");
        // No alliance and a null game config; the call returns once the game is told the chat is
        // ready.
        ChatSDKManagerTest.initAlice(activity, "u31", 31, "", "", 0, "{}", null);
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
        // Undoes the setUp call, so a later test does not start with the database flag on.
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":false}");
    }

    private static String content(JsonObject message) {
        // A chat.send command keeps the text under params.content.
        return message.getAsJsonObject("params").get("content").getAsString();
    }

    @Test
    public void gameMessagesInThreeFormsAndTheQueriesThatReadThemBack() throws Exception {
        // a moment apart, as the game's calls come
        ChatSDKManager.sendMessage(1, "31", "one", "");
        // Advancing the main looper's clock by 10 ms keeps the sends apart in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Second form: an extra as a JSON string and a game type with its own JSON parameters; the
        // extra's redEnvelopeId reaches the server below.
        ChatSDKManager.sendMessage(1, "31", "two", 1, "{\"redEnvelopeId\":\"r2\"}", 7, "{\"k\":\"v\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        MessageInfoExtra extra = new MessageInfoExtra();
        // Third form takes the extra as an object and the parameters as a JSONObject.
        ChatSDKManager.sendMessage(1, "31", "three", 1, extra, 8, new JSONObject("{\"k\":\"w\"}"));
        waitFor("three sends at the server", () -> routes.socket.receivedCmd("chat.send").size() == 3);
        List<JsonObject> sent = routes.socket.receivedCmd("chat.send");
        assertEquals("one", content(sent.get(0)));
        // The short form sends game type 0.
        assertEquals(0, sent.get(0).getAsJsonObject("params").get("gameType").getAsInt());
        assertEquals("two", content(sent.get(1)));
        assertEquals(7, sent.get(1).getAsJsonObject("params").get("gameType").getAsInt());
        assertEquals("r2", sent.get(1).getAsJsonObject("params").getAsJsonObject("extra").get("redEnvelopeId").getAsString());
        assertEquals("three", content(sent.get(2)));
        assertEquals(8, sent.get(2).getAsJsonObject("params").get("gameType").getAsInt());

        // Waits until the third message is stored with s3, the server's id for it, as its
        // messageUuid.
        waitFor("the third stored with its server id", () -> {
            String last = ChatSDKManager.queryLastMessage(1, "31");
            return last != null && last.contains("three") && last.contains("\"messageUuid\":\"s3\"");
        });
        // oldest first unless reversed
        JsonArray history = JsonParser.parseString(ChatSDKManager.queryHistoryMessage(1, "31", 0, 10, false)).getAsJsonArray();
        assertEquals(3, history.size());
        assertTrue(history.toString(), history.get(0).toString().contains("one"));
        assertTrue(history.get(2).toString().contains("three"));
        // Reversed with a count of 2: the two newest, newest first.
        JsonArray lastTwo = JsonParser.parseString(ChatSDKManager.queryHistoryMessage(1, "31", 0, 2, true)).getAsJsonArray();
        assertEquals(2, lastTwo.size());
        assertTrue(lastTwo.get(0).toString().contains("three"));
        // Channel type 1 with id 31 is the country channel, so the country tab's last message is
        // the third one.
        assertTrue(ChatSDKManager.queryLastMessage(ChatTab.COUNTRY.value()).contains("three"));

        long banEnd = System.currentTimeMillis() + 60000;
        // A pushed user status with banToTime a minute ahead; the chat keeps that end time and
        // tells the game once.
        routes.socket.push("u31", "{\"cmd\":\"push.user.status\",\"data\":{\"banToTime\":" + banEnd + "}}");
        waitFor("the ban pushed", () -> ChatSDKManager.getUserBanEndTime() == banEnd);
        assertEquals(1, gameTold("notifyBanEndTime"));
    }

    @Test
    public void gameCallChatReachesEachHandler() throws Exception {
        // A thread-safe list, as the coordinates may be handed over off the test thread.
        final List<Object> coordinates = new CopyOnWriteArrayList<>();
        // Registers the callback first so the game's reply below has a request to answer.
        CommunityCoordinatePickerManager.getInstance().requestCoordinatesFromGame("a1", coordinates::addAll);
        ChatSDKManager.gameCallChat("onSelectCommunityCoordinate",
                "{\"coordinates\":[{\"x\":10,\"y\":20,\"serverId\":12}]}");
        waitFor("the coordinate picked", () -> !coordinates.isEmpty());

        ChatSDKManager.gameCallChat("setAliasData", "{\"u8\":\"Bobby\"}");
        ChatSDKManager.gameCallChat("setGameConfig", "{\"communityEnable\":1}");
        ChatSDKManager.gameCallChat("updateCityLevelLimitInfo", "{\"cityLevel\":3,\"minCityLevel\":5}");
        ChatSDKManager.gameCallChat("UpdateChatGroupAllowStatus", "{\"allowcreate\":false}");
        ChatSDKManager.gameCallChat("updateLuckyCardStatus", "{\"e1\":0,\"e2\":1}");
        // Registers mark1 so it is known when the game's limits for it arrive.
        GameGiftRecipientsManager.getInstance().registerRecipientPageInfo("drop1", 5, "mark1");
        ChatSDKManager.gameCallChat("onGetGiftRecipientsLimit",
                "{\"mark\":\"mark1\",\"recipientsLimits\":[{\"userId\":\"u8\",\"limitType\":1,\"limitTip\":\"full\"}]}");
        // An unknown name; the test goes on only if the call does not throw.
        ChatSDKManager.gameCallChat("noSuchMethod", "{}");
        // Lets the handlers posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bobby", UserNoteNameManager.getInstance().getNoteNameByUid("u8"));
        assertTrue(GameMethodDispatcher.getInstance().getChatGameConfig().isCommunityEnable());
        // cityLevel 3 is below minCityLevel 5, so the level is not reached.
        assertFalse(GameMethodDispatcher.getInstance().isReachCityLevel());
        assertFalse(ChatSDKManager.getInstance().getGameContext().getConfig().isCanGroupChat());
        // Of the two cards e1 and e2 sent with statuses 0 and 1, one is counted.
        waitFor("the lucky cards counted", () -> LuckyCardManager.getInstance().getLuckyCardNums() == 1);
        assertTrue(GameGiftRecipientsManager.getInstance().isLimit("mark1", "u8"));

        // The mark is itself a JSON string, so its quotes are escaped twice: once for the Java
        // literal and once for the outer JSON.
        ChatSDKManager.gameCallChat("jumpToMessage",
                "{\"mark\":\"{\\\"channelType\\\":1,\\\"channelId\\\":\\\"31\\\",\\\"serverUUID\\\":\\\"s5\\\"}\"}");
        waitFor("the chat open at the message", () -> ChatFragmentManager.get().getChatMainFragment() != null
                && ChatFragmentManager.get().isChatFrameVisible());
        // The chat opens on channel 31 of type 1, aimed at the message with server id s5.
        assertEquals("s5", ChatFragmentManager.get().targetMsgUuid);

        ChatSDKManager.gameCallChat("updateChatOrientation", "{\"orientation\":0,\"radio\":0.6}");
        shadowOf(Looper.getMainLooper()).idle();
        // The radio value from the call becomes ChatFragmentManager.sRadio.
        assertEquals(0.6f, ChatFragmentManager.sRadio, 0.001f);

        ChatSDKManager.gameCallChat("showChatChannelListForSelectV1", "{\"mark\":\"m1\",\"gameType\":14}");
        // The select call opens the channel list as a FriendFragment.
        waitFor("the channel picker", () -> ChatFragmentManager.get().getNowFragment() instanceof FriendFragment);

        ChatSDKManager.gameCallChat("selectGiftRecipients", "{\"mark\":\"mark2\",\"dropGiftId\":\"drop2\",\"maxCount\":3}");
        waitFor("the gift recipients picker", () -> ChatFragmentManager.get().getNowFragment() instanceof NewFriendChoiceFragment);
    }

    @Test
    public void aGroupAllowStatusWithoutTheFlagLeavesItAsItWas() throws Exception {
        ChatSDKManager.gameCallChat("UpdateChatGroupAllowStatus", "{\"allowcreate\":false}");
        // No allowcreate key: the earlier false must stay.
        ChatSDKManager.gameCallChat("UpdateChatGroupAllowStatus", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ChatSDKManager.getInstance().getGameContext().getConfig().isCanGroupChat());
    }

    @Test
    public void deprecatedRoomCallsJoinAndQuit() throws Exception {
        ChatSDKManager.joinGlobalRoom();
        // joinSpecialRoom sends room.JoinLocalRoom with the language, and the game hears of a room
        // named local_de.
        ChatSDKManager.joinSpecialRoom("de");
        ChatSDKManager.joinRoom("r9", 10002);
        // Each of the three joins tells the game once.
        waitFor("three rooms joined", () -> gameTold("notifyRoomJoin") == 3);
        assertEquals("de", routes.socket.receivedCmd("room.JoinLocalRoom").get(0).getAsJsonObject("params").get("language").getAsString());
        assertTrue(ChatSDKManagerTest.gameTold("notifyRoomJoin", "local_de"));
        assertTrue(ChatSDKManagerTest.gameTold("notifyRoomJoin", "r9"));
        // quitRoom takes the same id and type as the join.
        ChatSDKManager.quitRoom("r9", 10002);
        waitFor("the room quit", () -> gameTold("notifyRoomQuit") == 1);
    }
}
