/*
 * Exercises MailSDKManager's static entry points against a server started once for the class. Each
 * test takes a new role id, initializes the SDK, waits for the init notification and the socket
 * login, and then sets a mark. Results are read from the calls recorded in UnityPlayer.messages
 * after that mark, filtered to the MailObject receiver. Server-side state comes from
 * ChatCommonRoutes (putMail, mail, config) and request counts from server.receivedAt. The SDK is
 * destroyed after each test.
 */
package com.dalrolio.mailsdk;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrolio.mailsdk.util.GzipUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ChatCommonRoutes;
import standin.StandInServer;

/** Jobs 3 to 7: the game's static mail calls and the server's pushes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MailSDKManagerTest {
    /**
     * Static and only ever incremented, so the tests in a run get roles 7001, 7002 and so on, and
     * none sees another test's mail.
     */
    private static long lastRole = 7000L;
    private static StandInServer server;
    private static ChatCommonRoutes routes;
    /**
     * Index into UnityPlayer.messages where find starts searching; set by markNow.
     */
    private int mark;
    /** Each test's own role, so its mailbox and DB start empty. */
    private long ROLE;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        routes = ChatCommonRoutes.current();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void destroy() {
        MailSDKManager.destroyMailSDK();
    }

    private void markNow() {
        // The recorded list is read under its own monitor, as in find.
        synchronized (UnityPlayer.messages) {
            mark = UnityPlayer.messages.size();
        }
    }

    /** The args of the first call named name to the mail object since the mark containing part. */
    private String find(String name, String part) {
        synchronized (UnityPlayer.messages) {
            for (int i = mark; i < UnityPlayer.messages.size(); i++) {
                // Each entry holds the receiver name in m[0] and, in m[2], a JSON call with a name
                // and an optional args string; missing args count as empty.
                String[] m = UnityPlayer.messages.get(i);
                JsonObject call = JsonParser.parseString(m[2]).getAsJsonObject();
                String args = call.has("args") ? call.get("args").getAsString() : "";
                // An empty part matches every call with that name, which is how init waits for
                // notifyFinishMailSDKInit.
                if (m[0].equals("MailObject") && call.get("name").getAsString().equals(name) && args.contains(part)) {
                    return args;
                }
            }
        }
        return null;
    }

    private String call(final String name, final String part) throws Exception {
        // Polls find until a match appears, then looks it up once more to return its args.
        waitFor(name + " with " + part, () -> find(name, part) != null);
        return find(name, part);
    }

    /** The gateway requests so far with this cmd and form field. */
    private static int commands(String cmd, String field) {
        int n = 0;
        for (StandInServer.Request r : server.receivedAt("/api-intl.example/gateway/command")) {
            // Bodies are form-encoded, so they are URL-decoded before matching. Matching is by
            // substring, so "cmd=get-mail" also matches longer command names such as
            // get-mail-content; the field text narrows the count.
            String body = URLDecoder.decode(r.body, StandardCharsets.UTF_8);
            if (body.contains("cmd=" + cmd) && body.contains(field)) {
                n++;
            }
        }
        return n;
    }

    @Before
    public void init() throws Exception {
        ROLE = ++lastRole;
        start(ROLE);
        call("notifyFinishMailSDKInit", "");
        // The server's pushes reach the role only once its socket has logged in.
        waitFor("socket login", () -> routes.socket.loggedIn().contains(String.valueOf(ROLE)));
        // The mark is set after init, so init's own notifications are out of reach of the test's
        // lookups.
        markNow();
    }

    private void start(long role) throws Exception {
        // start also sets the mark before init, so a restart inside a test can wait for the
        // startup notifications.
        markNow();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK's calls to the game go to the receiver "MailObject", the name find filters on.
        MailSDKManager.initMailSDK(activity, "app1", "dev1", 11, role, "", 0, 5, 3, "en", "{}",
                "{\"needContent\":true}", "MailObject", 0);
    }

    @Test
    public void fullResyncFillsTheDbAndTellsTheUnreadCounts() throws Exception {
        routes.putMail(ROLE, 3, "one", "body one", null);
        routes.putMail(ROLE, 3, "two", "body two", null);
        // After the DB is cleared and refilled, the game is told the type list with both type-3
        // mails unread.
        MailSDKManager.clearDBAndUpdate();
        call("notifyGameMailTypeList", "\"unreadCount\":2,\"mailTypes\":[3],\"unreadCounts\":[2]");

        // The query made while disabled, tagged "off", must go unanswered; the one after enabling,
        // tagged "on", must be answered. The "off" check runs only after the "on" answer has
        // arrived.
        MailSDKManager.disableMailSDK();
        MailSDKManager.queryUnRewardMailCount(new int[]{3}, false, "off");
        MailSDKManager.enableMailSDK();
        MailSDKManager.queryUnRewardMailCount(new int[]{3}, false, "on");
        call("notifyUnRewardMailCount", "\"mark\":\"on\"");
        assertNull(find("notifyUnRewardMailCount", "\"mark\":\"off\""));
    }

    @Test
    public void resyncAskedWhileDisabledLeavesTheStoredMails() throws Exception {
        String id = routes.putMail(ROLE, 4, "kept", "kept body", null);
        // The mail is stored first, through the push that carries its id; the clear requested
        // while disabled must leave it, so the later list query still returns it.
        call("notifyMailUpdate", id);
        MailSDKManager.disableMailSDK();
        MailSDKManager.clearDBAndUpdate();
        MailSDKManager.enableMailSDK();
        MailSDKManager.queryMailListAfterTime(new int[]{4}, 0, 10, "stored");
        assertTrue(call("notifyGameMailListAfterTime", "\"mark\":\"stored\"").contains(id));
    }

    @Test
    public void listsAndDetailsCarryTheDecodedBodies() throws Exception {
        // Listing this body in offCdn goes with the check below: this mail's content is fetched
        // through the gateway's get-mail-content, while the other mail's content is fetched from
        // the files host.
        routes.offCdn.add("gateway body");
        String fromGateway = routes.putMail(ROLE, 5, "first", "gateway body", null);
        String id = routes.putMail(ROLE, 5, "listed", "listed body", null);
        // A mail of role 9009 is never pushed to this role; its detail is fetched by mailId with
        // exactly one get-mail command.
        String other = routes.putMail(9009L, 5, "other role", "other body", null);
        call("notifyMailUpdate", id);
        // The mark moves past the push, so the list lookups below see only the query answers.
        markNow();
        MailSDKManager.queryMailListAfterTime(new int[]{5}, 0, 10, "after");
        String after = call("notifyGameMailListAfterTime", "after");
        assertTrue(after.contains("listed body") && after.contains("gateway body"));
        assertTrue(server.receivedAt("/files-intl.example/c" + id + "_mail_app1").size() > 0);
        assertTrue(commands("get-mail-content", "mailContentIdList=c" + fromGateway) > 0);
        MailSDKManager.queryMailListBeforeTime(new int[]{5}, Long.MAX_VALUE, 10, "before");
        assertTrue(call("notifyGameMailListBeforeTime", "before").contains("listed body"));
        MailSDKManager.resetTimeMarks();
        // The reset is confirmed by its own notification before the time-mark query runs.
        call("notifyGameResetTimeMarks", "");
        MailSDKManager.queryMailListBeforeTimeMarks(new int[]{5}, 10, "marks");
        assertTrue(call("notifyGameMailListBeforeTimeMarks", "marks").contains("listed body"));
        MailSDKManager.queryMailListDetailInfo(new String[]{id});
        call("notifyGameMailDetailInfo", "listed body");

        MailSDKManager.queryMailDetailInfo(other, 9009L);
        call("notifyGameMailDetailInfo", "other body");
        assertEquals(1, commands("get-mail", "mailId=" + other));
    }

    @Test
    public void changesGoToTheServerAndTheGame() throws Exception {
        String read = routes.putMail(ROLE, 6, "to read", "r", null);
        String gone = routes.putMail(ROLE, 6, "to delete", "d", null);
        call("notifyMailUpdate", gone);
        markNow();
        // Both changes are sent before any wait; the type list with unread 0 is awaited before the
        // server state is checked.
        MailSDKManager.markAsRead(2, null, new String[]{read});
        MailSDKManager.deleteMail(2, null, new String[]{gone});
        call("notifyGameMailTypeList", "\"unreadCount\":0");
        assertTrue(routes.mail(ROLE, read).get("readStatus").getAsBoolean());
        assertNull(routes.mail(ROLE, gone));

        MailSDKManager.modifyUserdata(read, "{\"star\":1}");
        call("notifyModifyUserdata", "\"result\":true");
        MailSDKManager.modifyUserdataByType(new int[]{6}, "{\"tag\":2}");
        call("notifyModifyUserdataByType", "\"result\":true");
        // The type-wide change merges into the single-mail one: {"star":1} and then {"tag":2} give
        // {"star":1,"tag":2}.
        assertEquals("{\"star\":1,\"tag\":2}", routes.mail(ROLE, read).get("userdata").getAsString());

        // The boolean is false to lock and true to unlock, as the two checks show.
        MailSDKManager.lockMail(new String[]{read}, false);
        MailSDKManager.queryLockedMailList(10, "locked");
        call("notifyLockedMailList", read);
        assertTrue(routes.mail(ROLE, read).get("isLock").getAsBoolean());
        MailSDKManager.lockMail(new String[]{read}, true);
        waitFor("unlock", () -> !routes.mail(ROLE, read).get("isLock").getAsBoolean());

        // Sends from this role to role 9010 only; exactly one send-user-mail command must reach
        // the gateway.
        MailSDKManager.sendMail(ROLE, new long[]{9010L}, new String[0], "hi", "sent body", 4, "{}", 0, "1");
        call("notifyGameSendMail", "sent body");
        assertEquals(1, commands("send-user-mail", "sent body"));
    }

    @Test
    public void countsOfUnreadAndUnrewardedMail() throws Exception {
        // The gift carries one reward entry and the note an empty list, so only the gift counts as
        // unrewarded: count 1.
        routes.putMail(ROLE, 9, "gift", "g", "[{\"id\":1}]");
        String last = routes.putMail(ROLE, 9, "note", "n", "[]");
        call("notifyMailUpdate", last);
        MailSDKManager.queryUnRewardMailCount(new int[]{9}, true, "unrewarded");
        call("notifyUnRewardMailCount", "\"count\":1");

        // The config is shared through the static routes, so the flag is removed in finally;
        // otherwise later tests would start with it on.
        routes.config.getAsJsonObject("mail").addProperty("unreadOrUnrewardMailCountEnable", true);
        try {
            // The SDK is restarted for the same role so that the flag is in the config it starts
            // with. The role's two type-9 mails give mailTypeMap {"9":2}.
            MailSDKManager.destroyMailSDK();
            start(ROLE);
            call("notifyGameUnreadOrUnrewardMailCount", "\"mailTypeMap\":{\"9\":2}");
            MailSDKManager.queryUnreadOrUnrewardMailCount(new int[]{9}, "both");
            call("notifyGameUnreadOrUnrewardMailCount", "\"mark\":\"both\"");
        } finally {
            routes.config.getAsJsonObject("mail").remove("unreadOrUnrewardMailCountEnable");
        }
    }

    @Test
    public void unGzipGivesBackTextThatIsNotBase64() {
        // Text that is not Base64 comes back unchanged.
        assertEquals("plain body!", GzipUtils.unGzip("plain body!"));
    }

    @Test
    public void pushUpdatesReconnectAndWsOpenPullAndTraceIsReported() throws Exception {
        String id = routes.putMail(ROLE, 8, "pushed", "pushed body", null);
        // The push carries the body itself, and an online-mail trace is then reported to the
        // client log route.
        assertTrue(call("notifyMailUpdate", id).contains("pushed body"));
        waitFor("online-mail trace dot", () -> {
            for (StandInServer.Request r : server.receivedAt("/api-intl.example/public/client_log")) {
                if (r.body.contains("TAG_ONLINE_MAIL_TRACE")) {
                    return true;
                }
            }
            return false;
        });

        // 86400000 ms is one day; pulls counts the one-day time queries so far, and each reconnect
        // or ws-open must add exactly one.
        int pulls = commands("get-mail-time", "timeBeforeNow=86400000");
        // Dropping every socket forces a reconnect, which must trigger one more pull.
        routes.socket.dropAll();
        waitFor("pull after reconnect", () -> commands("get-mail-time", "timeBeforeNow=86400000") == pulls + 1);
        // A ws-open event pushed to this role triggers the second extra pull.
        routes.socket.push(String.valueOf(ROLE), "{\"type\":\"mail\",\"event\":\"ws-open\"}");
        waitFor("pull after ws-open", () -> commands("get-mail-time", "timeBeforeNow=86400000") == pulls + 2);
    }
}
