/*
 * Tests drive the ChatCommonManager singleton against a StandInServer that is started for each
 * test. Each test calls init with an Activity, an app id, a device id and a user, then polls with
 * waitFor until logins, socket traffic or listener output appear. A LoginListener registered in
 * setUp counts successful logins in a shared AtomicInteger. Tests compare that count to 1 or 2 to
 * tell a first login from one after a reconnect. tearDown destroys the manager before it stops the
 * server.
 */
package com.dalrolio.chat.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.TransportListener;
import com.dalrolio.chat.common.core.transport.WebSocketListener;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.ChatCommonRoutes;
import standin.StandInServer;

/** Job 1: config fetch, WebSocket connect and login, reconnect, pong time, send queue, destroyed users. */
@RunWith(RobolectricTestRunner.class)
public class ChatCommonManagerTest {
    private StandInServer server;
    private ChatCommonRoutes routes;
    /**
     * Counts onLoginSuccess calls. JUnit makes a new test instance for each test, so every test
     * starts counting at 0.
     */
    private final AtomicInteger logins = new AtomicInteger();

    /**
     * Runs the main looper until the condition holds, for up to 20 s, moving the device clock on
     * with the real one so that delayed tasks (heartbeat, retries) come due.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // There are 400 rounds, each with 50 ms of looper time and 50 ms of real sleep, which
        // gives the 20 s cap. The idle runs tasks on the simulated clock, and the sleep gives the
        // socket and HTTP threads real time to deliver.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after idling, so callbacks posted to the main looper by
            // background threads have run first.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // fail throws an AssertionError, so a caller never goes on past a timeout.
        fail("timed out waiting for " + what);
    }

    @Before
    public void setUp() throws Exception {
        // The server must be up before init, whose config fetch and socket connect go to it.
        server = StandInServer.start();
        routes = ChatCommonRoutes.current();
        // The listener is registered before any init, so the first login is already counted.
        ChatCommonManager.getInstance().getLoginManager().registerListener(new LoginListener() {
            @Override
            public void onLoginSuccess() {
                logins.incrementAndGet();
            }

            @Override
            public void onLoginFailed() {
            }
        });
    }

    @After
    public void tearDown() {
        // Destroying the singleton lets a later init, in this test or the next, start the manager
        // over.
        ChatCommonManager.getInstance().destroy();
        server.stop();
    }

    private void init(String userId) {
        // init needs a real Activity, so one is built and taken through its lifecycle by
        // Robolectric.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatCommonManager.getInstance().init(activity, "app1", "dev1", new UserInfo(userId), 0);
    }

    @Test
    public void initFetchesConfigLogsInReconnectsAndSyncsTime() throws Exception {
        // The route's list is filled before init, so the first fetch of destroyed users already
        // returns gone1.
        routes.destroyedUsers.add("gone1");
        final List<String> destroyed = new CopyOnWriteArrayList<>();
        DestroyedUserManager.getInstance().addListener(destroyed::addAll);
        final List<String> pongs = new CopyOnWriteArrayList<>();
        // The pong listener is added before init, so it sees pongs from the first connection.
        ChatCommonManager.getInstance().getTransport().addWebSocketListener(new PongListener(pongs));

        init("u1");
        waitFor("login", () -> logins.get() == 1);
        List<StandInServer.Request> configs = server.receivedAt("/config.example/api/config");
        assertEquals(1, configs.size());
        // The config request body must hold a JSON array whose last item is "mail".
        assertTrue(configs.get(0).body.contains("\"mail\"]"));
        JsonObject params = routes.socket.receivedCmd("cmd.login").get(0).getAsJsonObject("params");
        assertEquals("u1", params.get("userId").getAsString());
        String time = params.get("time").getAsString();
        // The sign is a double MD5. The inner hash is over appId followed by userId: "app1" + "u1"
        // gives "app1u1". Its hex string, followed by the time string sent in the same params, is
        // hashed again.
        assertEquals(EncryptHelper.stringMD5(EncryptHelper.stringMD5("app1u1") + time), params.get("sign").getAsString());
        waitFor("destroyed-user list", () -> destroyed.contains("gone1"));

        // The server closes every socket it holds. The client has to reconnect and log in again,
        // which moves logins from 1 to 2.
        routes.socket.dropAll();
        waitFor("login after reconnect", () -> logins.get() == 2);
        assertTrue(routes.socket.loggedIn().contains("u1"));

        waitFor("pong with server time", () -> !pongs.isEmpty());
        // The pong payload holds two comma-separated numbers, and the second must not be smaller
        // than the first.
        String[] times = pongs.get(0).split(",");
        assertTrue(Long.parseLong(times[1]) >= Long.parseLong(times[0]));
    }

    @Test
    public void destroyedUsersAddToTheCachedList() throws Exception {
        final List<List<String>> lists = new CopyOnWriteArrayList<>();
        // Each delivered list is copied, so later changes to the manager's list cannot alter the
        // recorded snapshots.
        DestroyedUserManager.getInstance().addListener(list -> lists.add(new ArrayList<>(list)));
        routes.destroyedUsers.add("gone1");
        init("u3");
        waitFor("first list", () -> lists.size() == 1);
        // The test waits until the list is stored under the user's preferences file before
        // destroying, so the second init can read the cached copy.
        waitFor("the list cached", () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("u3.chat.store", 0).contains("last_destroy_userid_list_cache"));
        // Destroy followed by init as the same user acts as a restart of the chat.
        ChatCommonManager.getInstance().destroy();

        routes.destroyedUsers.add("gone2");
        init("u3");
        waitFor("second list", () -> lists.size() == 2);
        assertTrue(lists.get(1).containsAll(Arrays.asList("gone1", "gone2")));
    }

    @Test
    public void messageQueuedBeforeLoginIsSentAfterIt() throws Exception {
        final List<JsonObject> answers = new CopyOnWriteArrayList<>();
        init("u2");
        JsonObject params = new JsonObject();
        params.addProperty("text", "queued");
        // The send comes right after init, with no wait for login, so the message has to be held
        // and sent once login completes.
        ChatCommonManager.getInstance().getTransport().sendMessage(new ChatCmd<>("chat.ClientLog", System.currentTimeMillis(), params), new TransportListener() {
            @Override
            public void onSuccess(String message, JsonObject data) {
                answers.add(data);
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        waitFor("answer to the queued message", () -> !answers.isEmpty());
        // Exactly one login: the queued send did not cause an extra one.
        assertEquals(1, logins.get());
        assertEquals("chat.ClientLog", answers.get(0).get("cmd").getAsString());
        // The server received the queued command exactly once.
        assertEquals(1, routes.socket.receivedCmd("chat.ClientLog").size());
    }

    @Test
    public void commandTheServerNeverAnswersTimesOut() throws Exception {
        // This handler returns null for chat.Unanswered, so the server never answers that command.
        routes.socket.commands.put("chat.Unanswered", (socket, message) -> null);
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        init("u4");
        waitFor("login", () -> logins.get() == 1);
        ChatCommonManager.getInstance().getTransport().sendMessage(new ChatCmd<>("chat.Unanswered", System.currentTimeMillis(), new JsonObject()), new TransportListener() {
            @Override
            public void onSuccess(String message, JsonObject data) {
            }

            @Override
            public void onError(int code, String error) {
                errors.add(code);
            }
        });
        // The test waits until the server has the command, so the client's wait for an answer has
        // begun before the clock jumps.
        waitFor("the unanswered command", () -> routes.socket.receivedCmd("chat.Unanswered").size() == 1);
        // The device clock moves 36 s in one step, so the pending command's timeout comes due
        // without real waiting. The error code expected then is -2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        waitFor("the timeout", () -> !errors.isEmpty());
        assertEquals(-2, (int) errors.get(0));
    }

    /**
     * Records each pong payload as a UTF-8 string. Every other socket callback is left empty.
     */
    private static class PongListener implements WebSocketListener {
        private final List<String> pongs;

        PongListener(List<String> pongs) {
            this.pongs = pongs;
        }

        @Override
        public void onPong(Framedata f) {
            pongs.add(StandardCharsets.UTF_8.decode(f.getPayloadData()).toString());
        }

        @Override
        public void onOpen(WebSocketClient client) {
        }

        @Override
        public void onMessage(WebSocketClient client, ByteBuffer bytes) {
        }

        @Override
        public void onMessage(WebSocketClient client, String message) {
        }

        @Override
        public void onClose(WebSocketClient client, int code, String reason, boolean remote) {
        }

        @Override
        public void onClosing(WebSocketClient client, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocketClient client, Exception ex) {
        }
    }
}
