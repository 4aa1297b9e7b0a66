package com.cyvalia.manager;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.handler.impl.LoginHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.ChatCommonRoutes;
import standin.ChatCoreRoutes;
import standin.ChatOfflineRoutes;
import standin.StandInServer;

/** What the session pulls after login: the history, the messages kept while away; and the server's time from the pongs. */
@RunWith(RobolectricTestRunner.class)
public class ChatSyncTest {
    private StandInServer server;
    private ChatCommonRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = ChatSDKManagerTest.startServer();
        routes = ChatCommonRoutes.current();
        JsonObject switches = routes.config.getAsJsonObject("chat").getAsJsonObject("switch");
        // one history pull after login, followed by the messages kept while away
        switches.addProperty("android_history_batch_opt_disable", true);
        switches.addProperty("android_offline_message_enable", true);
        switches.addProperty("log_time_between_send_and_receive", true);
        // a fresh start of the app: the history API is made at the first pull, with the config's switches
        Field historyApi = ChatApiManager.class.getDeclaredField("chatHistoryApi");
        historyApi.setAccessible(true);
        historyApi.set(ChatApiManager.getInstance(), null);
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":false}");
    }

    /** A private message from u48 to u41 in the server's wire shape. */
    private static JsonObject fromBob(String content, long time) {
        return JsonParser.parseString("{\"dataVersion\":1,\"channelId\":\"u41\",\"channelType\":1000,\"localUUid\":\"l" + time
                + "\",\"serverUUid\":\"o" + time + "\",\"senderUserId\":\"u48\",\"receiverUserId\":\"u41\",\"sendLocalTime\":" + time
                + ",\"serverTime\":" + time + ",\"content\":\"" + content + "\",\"gameType\":0,\"showType\":1}").getAsJsonObject();
    }

    /** A message from u8 in country channelId in the server's wire shape, its local id "l" + id and server id "h" + id. */
    private static JsonObject countryMessage(String channelId, int id, String content, long time) {
        return JsonParser.parseString("{\"dataVersion\":1,\"channelId\":\"" + channelId + "\",\"channelType\":1,"
                + "\"localUUid\":\"l" + id + "\",\"serverUUid\":\"h" + id + "\",\"senderUserId\":\"u8\",\"receiverUserId\":\"\",\"sendLocalTime\":" + time
                + ",\"serverTime\":" + time + ",\"content\":\"" + content + "\",\"gameType\":0,\"showType\":1}").getAsJsonObject();
    }

    @Test
    public void historyAndMessagesKeptWhileAwayArriveAfterLoginAndThePongSetsServerTime() throws Exception {
        long now = System.currentTimeMillis();
        ChatCoreRoutes.current().messages.add(countryMessage("41", 1, "country history", now));
        ChatOfflineRoutes.current().keep("u41", fromBob("seen before", now - 5000));
        routes.socket.clockOffset = 3600000;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the game's choice to open the chat DB once the config is in, so that its tables follow the config's switches
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":true}");
        ChatSDKManagerTest.initAlice(activity, "u41", 41, "", "", 0, "{}", null);
        waitFor("the history stored", () -> {
            String last = ChatSDKManager.queryLastMessage(1, "41");
            return last != null && last.contains("country history");
        });
        // the first time, only the newest kept message's time is asked for, as the point to go on from
        waitFor("the offline time point asked", () -> !server.receivedAt("/chat.example/chat_v2/user_offline_messages_get").isEmpty());
        JsonObject first = JsonParser.parseString(server.receivedAt("/chat.example/chat_v2/user_offline_messages_get").get(0).body).getAsJsonObject();
        assertEquals("desc", first.get("order").getAsString());
        assertEquals(1, first.get("limit").getAsInt());

        // away: Bob writes in the country and privately, which the server keeps for Alice; back: the
        // history brings the first, the messages kept while away the second
        ChatCoreRoutes.current().messages.add(countryMessage("41", 2, "country news", now + 1000));
        ChatOfflineRoutes.current().keep("u41", fromBob("while you were away", now + 2000));
        routes.socket.dropAll();
        waitFor("the kept message received", () -> {
            String last = ChatSDKManager.queryLastMessage(1000, "u48");
            return last != null && last.contains("while you were away");
        });
        List<StandInServer.Request> asked = server.receivedAt("/chat.example/chat_v2/user_offline_messages_get");
        JsonObject next = JsonParser.parseString(asked.get(asked.size() - 1).body).getAsJsonObject();
        assertEquals("asc", next.get("order").getAsString());
        assertTrue(next.get("timePoint").getAsLong() >= now - 5000 && next.get("timePoint").getAsLong() < now + 2000);
        assertTrue(ChatSDKManager.queryLastMessage(1, "41").contains("country news"));

        // the heartbeat's pong carries the server's clock, an hour ahead of this machine's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor("the server's time taken", () -> TimeManager.getInstance().getCurrentServerTimeMS() - System.currentTimeMillis() > 3500000);
    }

    @Test
    public void aPolledHistoryMarksTheFirstPullDone() throws Exception {
        long now = System.currentTimeMillis();
        ChatCoreRoutes.current().messages.add(countryMessage("44", 4, "polled history", now));
        // the history polled in one request rather than room by room
        JsonObject switches = routes.config.getAsJsonObject("chat").getAsJsonObject("switch");
        switches.addProperty("android_is_polling_load_history_message_opt_enable", true);
        switches.addProperty("android_get_history_opt_disable", true);
        // a fresh start of the app: the first history pull not done yet
        LoginHandler.isHistoryRequestFinished = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":true}");
        ChatSDKManagerTest.initAlice(activity, "u44", 44, "", "", 0, "{}", null);
        waitFor("the history stored", () -> {
            String last = ChatSDKManager.queryLastMessage(1, "44");
            return last != null && last.contains("polled history");
        });
        // what waits for the first pull (the senders' lookups, the conversation list, the hot update) goes on
        waitFor("the first pull done", () -> LoginHandler.isHistoryRequestFinished);
    }

    @Test
    public void aHistoryKeptForSomeDaysArrivesWithNoCountToKeep() throws Exception {
        long now = System.currentTimeMillis();
        ChatCoreRoutes.current().messages.add(countryMessage("45", 5, "kept history", now));
        // the history kept for three days, with no number of messages to keep set
        routes.config.getAsJsonObject("chat").getAsJsonObject("switch").addProperty("clear_history_message_v1", true);
        routes.config.getAsJsonObject("chat").getAsJsonObject("globalConfig").getAsJsonObject("limits").addProperty("clearReserveDayV1", 3);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":true}");
        ChatSDKManagerTest.initAlice(activity, "u45", 45, "", "", 0, "{}", null);
        waitFor("the history stored", () -> {
            String last = ChatSDKManager.queryLastMessage(1, "45");
            return last != null && last.contains("kept history");
        });
    }
}
