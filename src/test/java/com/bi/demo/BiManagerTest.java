/*
 * Robolectric tests of the BI event pipeline against a local test collector: the SDK is
 * initialised once for the whole class, events sent through BiManager are queued in its DbManager
 * cache, and its timer posts them to the collector, whose accepted records and reply status live
 * in BiRoutes. Tests poll either the collector's record list or the cache, idling the main looper
 * between tries. The shared server, the single init and the static Config fields mean later tests
 * depend on state the first setUp left in the process.
 */
package com.bi.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bi.demo.bean.NormalDataEntity;
import com.bi.demo.mode.Config;
import com.bi.demo.mode.DbManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import standin.BiRoutes;
import standin.StandInServer;

/**
 * The BI SDK as the chat starts it: BiManager.getInstance().initBi once per process (its own
 * guard), then game info and events, sent by BiService's timer to the stand-in collector.
 */
@RunWith(RobolectricTestRunner.class)
public class BiManagerTest {
    /**
     * Static because initBi runs only once per process; later tests reuse the collector the first
     * one started.
     */
    private static StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Reset on every setUp since the retry test sets it to 500.
        BiRoutes.collectorStatus = 200;
        if (server == null) {
            server = StandInServer.start();
            // Set before initBi so the switch reply the SDK fetches carries two action names
            // separated by a pipe; the blacklist test relies on BlockedEvent being one of them.
            BiRoutes.switches.put("ELEX_ACTION_BLACKLIST", "BlockedEvent|Other");
            HashMap<String, Object> config = new HashMap<String, Object>();
            config.put("prod", "1024");
            config.put("biUrl", Config.URL_US);
            config.put("channel", context.getPackageName());
            config.put("isDebug", false);
            BiManager.getInstance().initBi(context, config);
        }
        // Each test runs on a new application with its own files: open the cache there.
        DbManager.manager = null;
        DbManager.getManager(context);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    /** The first record the collector accepted for this action, waiting for the timer. */
    private static JSONObject awaitEvent(String action) throws Exception {
        // Up to 300 tries 50 ms apart, about 15 seconds, before failing.
        for (int i = 0; i < 300; i++) {
            // Locked on the list, as the collector's thread adds to it while this loop reads.
            synchronized (BiRoutes.events) {
                for (String event : BiRoutes.events) {
                    JSONObject record = new JSONObject(event);
                    if (action.equals(record.getString("step"))) {
                        return record;
                    }
                }
            }
            // Runs what the SDK posted to the main looper, so its work can advance between tries.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no " + action + " event reached the collector");
    }

    @Test
    public void gameInfoGoesOutWithEachEvent() throws Exception {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("uid", "70001");
        info.put("deviceId", "device-7");
        info.put("version", "8.15.0");
        info.put("country", "de");
        BiManager.getInstance().updateGameBiInfo(context, info);
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("scene", "lobby");
        BiManager.getInstance().sendBiEvent(context, "Launch", args);

        JSONObject record = awaitEvent("Launch");
        assertEquals("70001", record.getString("uid"));
        // The game's deviceId reaches the collector as openid.
        assertEquals("device-7", record.getString("openid"));
        assertEquals("8.15.0", record.getString("version"));
        assertEquals("de", record.getString("country"));
        assertEquals("1024", record.getString("prod"));
        JSONObject ext = new JSONObject(record.getString("ext"));
        assertEquals("lobby", ext.getString("scene"));
        assertEquals(Config.TempID, ext.getString("TempID"));
        // adid equals the package name that setUp passed as channel.
        assertEquals(context.getPackageName(), ext.getString("adid"));
        assertTrue(ext.has("apx_startTime"));
        // uid is kept for the next start.
        assertEquals("70001", DbManager.getManager(context).getCacheDataEnity("uid").getData());
    }

    @Test
    public void refusedEventsAreRetriedWithTheirStatusAndDroppedAfterTenTries() throws Exception {
        BiRoutes.collectorStatus = 500;
        // Paused, the timer sends nothing, so both rows go out in one batch.
        BiManager.getInstance().onPauseBi(context);
        BiManager.getInstance().sendBiEvent(context, "RetryEvent", new HashMap<String, String>());
        // A row already at its tenth try, put straight into the cache: after one more refused send
        // it is expected to be gone, not kept.
        NormalDataEntity tenth = new NormalDataEntity();
        tenth.setAction("TenthTry");
        tenth.setData("{\"TenthTry\":{\"retryNum\":\"10\"}}");
        tenth.setRecordTime("1");
        DbManager.getManager(context).putNormalData(tenth);
        BiManager.getInstance().onResumeBi(context);

        List<NormalDataEntity> rows = null;
        for (int i = 0; i < 300; i++) {
            Thread.sleep(50);
            rows = DbManager.getManager(context).getNormalDataList();
            // Waits until one row is left and it records a collector status, that is, the batch
            // was refused and the fresh event written back.
            if (rows.size() == 1 && rows.get(0).getData().contains("statusCode")) {
                break;
            }
        }
        assertEquals(1, rows.size());
        JSONObject retried = new JSONObject(rows.get(0).getData()).getJSONObject("RetryEvent");
        assertEquals("1", retried.getString("retryNum"));
        // The first refusal leaves retryNum at 1 with the 500 reply stored beside it.
        assertEquals(500, retried.getInt("statusCode"));

        // With the collector accepting again, the stored row goes out with its retryNum in ext and
        // is then removed from the cache.
        BiRoutes.collectorStatus = 200;
        JSONObject ext = new JSONObject(awaitEvent("RetryEvent").getString("ext"));
        assertEquals("1", ext.getString("retryNum"));
        for (int i = 0; i < 100 && !DbManager.getManager(context).getNormalDataList().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(DbManager.getManager(context).getNormalDataList().isEmpty());
    }

    @Test
    public void blackListFromTheSwitchKeepsActionsOut() throws Exception {
        // Config.black_switch_array stays null until the SDK has fetched the switches, so this
        // waits for that fetch.
        for (int i = 0; i < 200 && Config.black_switch_array == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(Config.black_switch_array);
        // The switch request went to the switch.example path with the product id from setUp in its
        // body.
        StandInServer.Request asked = server.receivedAt("/switch.example/").get(0);
        assertTrue(asked.body.contains("prod=1024"));

        BiManager.getInstance().sendBiEvent(context, "BlockedEvent", new HashMap<String, String>());
        BiManager.getInstance().sendBiEvent(context, "AllowedEvent", new HashMap<String, String>());
        // AllowedEvent arriving shows the timer has sent; the loop below then checks that no
        // record names BlockedEvent.
        awaitEvent("AllowedEvent");
        synchronized (BiRoutes.events) {
            for (String event : BiRoutes.events) {
                assertFalse(event.contains("BlockedEvent"));
            }
        }
    }
}
