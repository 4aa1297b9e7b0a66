/*
 * Checks the HTTP helpers of HttpUtils and HttpRequestUtil against a StandInServer that is started
 * before and stopped after each test. The first test follows one loading-step log.
 * HttpUtils.AddBILog holds it while MainActivity.MainGAIDFlag is false, and after MainActivity's
 * setup and MainActivityTest.awaitGaid, AddBILogTimer sends it as a form POST to BI, whose fields
 * form() decodes. The second test routes an echo handler and compares each helper's method, query
 * and body.
 */
package com.dalrolio.twdsaw.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.dalrolio.util.HttpRequestUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private static final String BI = "/bi-us.example/client/loading";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // null restores the JVM's original default zone after the log test changed it.
        TimeZone.setDefault(null);
    }

    /**
     * Splits the body on "&", then on the first "=", and URL-decodes only the values. A pair with
     * no "=" throws, and a repeated key keeps its last value.
     */
    static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    /**
     * Polls up to 500 times at 10 ms and returns every request at BI, possibly fewer than count;
     * callers check the size.
     */
    private List<StandInServer.Request> awaitLogs(int count) throws InterruptedException {
        for (int i = 0; i < 500 && server.receivedAt(BI).size() < count; i++) {
            Thread.sleep(10);
        }
        return server.receivedAt(BI);
    }

    @Test
    public void loadingStepLogsWaitForTheAdvertisingIdThenReachTheServer() throws Exception {
        // A zone away from UTC, so the time checks below run on a device not set to UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        long before = System.currentTimeMillis();
        // With the flag false the log is held, so after 100 ms the server still has nothing.
        MainActivity.MainGAIDFlag = false;
        // ext pairs are split on ";" and then ":". "scene:login" keeps scene=login, while "broken"
        // (no colon) and "a:b:c" (three parts) are both dropped, as the checks on ext show.
        HttpUtils.AddBILog("101", "scene:login;broken;a:b:c");
        Thread.sleep(100);
        assertTrue(server.receivedAt(BI).isEmpty());

        // ANDROID_ID is set before MainActivity is built, and the log's unionid then comes back
        // non-empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3f9b2d4e71");
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.awaitGaid();
        MainActivity.AddBILogTimer();
        List<StandInServer.Request> logs = awaitLogs(1);

        assertEquals(1, logs.size());
        Map<String, String> log = form(logs.get(0).body);
        assertEquals("101", log.get("step"));
        assertEquals("109", log.get("prod"));
        assertFalse(log.get("unionid").isEmpty());
        JSONObject ext = new JSONObject(log.get("ext"));
        assertEquals("login", ext.getString("scene"));
        assertFalse(ext.has("broken"));
        assertFalse(ext.has("a"));
        assertEquals(MainActivity.GetBILogId(), ext.getString("TempID"));
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), ext.getString("clientVersion"));
        // Log times and the log id carry the UTC time, whatever the device's zone.
        assertTrue(ext.getLong("time") >= before);
        // The log id is the unionid followed by a millisecond count, so cutting off unionid's
        // length leaves a number that must be no earlier than before.
        assertTrue(Long.parseLong(MainActivity.GetBILogId().substring(log.get("unionid").length())) >= before);

        // Once the id is known each log goes out at once.
        HttpUtils.AddBILog("102", "scene:lobby");
        // No timer call is needed here; the second request at BI is this log with step 102.
        assertEquals("102", form(awaitLogs(2).get(1).body).get("step"));
    }

    @Test
    public void plainRequestsReachTheServer() throws Exception {
        // The echo answers "method query body". A request with no query shows "null", and a GET
        // with no body ends in a space.
        server.route("/echo.example/", request -> new StandInServer.Answer(200, "text/plain",
                (request.method + " " + request.query + " " + request.body).getBytes("UTF-8")));
        String url = server.base + "/echo.example/api";

        assertEquals("POST null {\"a\":1}", HttpUtils.postJson(url, "{\"a\":1}"));
        // Form encoding turns the space into "+", so "v w" arrives as k=v+w.
        assertEquals("POST null k=v+w", HttpUtils.postForm(url, Collections.singletonMap("k", "v w")));
        assertEquals("GET null ", HttpUtils.getForm(url));
        // With a map, getForm puts the encoded pair in the query, turning "&" into %26, and sends
        // an empty body.
        assertEquals("GET name=Carol+%26+Bob ", HttpUtils.getForm(url, Collections.singletonMap("name", "Carol & Bob")));
        // sendGet sends its string as the query and sendPost sends it as the body, both as given.
        assertEquals("GET q=1 ", HttpRequestUtil.sendGet(url, "q=1"));
        assertEquals("POST null x=2", HttpRequestUtil.sendPost(url, "x=2"));
    }
}
