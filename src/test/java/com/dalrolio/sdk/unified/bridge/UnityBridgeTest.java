/*
 * Drives UnityBridge's init, product, pay and support calls with a plain Robolectric Activity set
 * as UnityPlayer.currentActivity, and reads the answers from the static UnityPlayer.messages list.
 * setUp gives each test a new StandInServer and an empty message list, and the product and pay
 * tests must call init() before anything else. The pay tests follow three routes (a WebView
 * dialog, an external browser and a Custom Tab). Each route builds the started Intent into an
 * activity by hand, fetches the page's HTML to find a link, and hands that link back the way
 * Android or the browser would. The await and awaitStarted helpers poll because answers can appear
 * only after posted or background work has run.
 */
package com.dalrolio.sdk.unified.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import com.dalrolio.sdk.unified.cashier.R;
import com.dalrolio.sdk.unified.cashier.ui.EPPayActivity;
import com.dalrolio.sdk.unified.cashier.ui.EPPayDialogActivity;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StandInServer;

/**
 * The game's calls to the cashier, made on UnityBridge as Unity makes them, against the stand-in
 * payment server; the answers are read where the game gets them, on EPCashierUnifiedSDK.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Carries all three fields the refusal rows test for (gameId, channel, pkgId), so init() and
     * the success case in the init test both pass with it.
     */
    private static final String GAME_CONFIG = "{\"gameId\":101,\"channel\":\"google\",\"pkgId\":\"twd_gp\",\"env\":1}";
    /**
     * Package name of the browser that installBrowserWithCustomTabs registers; the Custom Tab test
     * checks that the tab Intent is aimed at it.
     */
    private static final String BROWSER = "com.example.browser";
    private StandInServer server;
    private Activity game;
    private UnityBridge bridge;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps receivedAt limited to this test's requests, which the
        // single get_product_infos count relies on.
        server = StandInServer.start();
        // The list is static and outlives a test; without this clear, await could return an
        // earlier test's answer.
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge is given no Activity directly; the tests look for the activities it starts on
        // game, the one set here as the current Activity.
        UnityPlayer.currentActivity = game;
        bridge = new UnityBridge();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initAnswersTheGameAndNamesABadParameter() throws Exception {
        // Each row drops one of gameId, channel or pkgId from GAME_CONFIG and pairs it with the
        // exact message expected, always under code 10002.
        String[][] refusals = {{"{\"channel\":\"google\",\"pkgId\":\"twd_gp\"}", "game id is error"},
                {"{\"gameId\":101,\"pkgId\":\"twd_gp\"}", "channel is null"}, {"{\"gameId\":101,\"channel\":\"google\"}", "pkg is null"}};
        for (String[] refusal : refusals) {
            // Cleared for each row so that answers holds only this row's replies and not the
            // previous refusal.
            UnityPlayer.messages.clear();
            bridge.initNativeSDK(refusal[0]);
            // The refusal is the only answer: the init ends there.
            List<String> answers = await("InitCallback", 1);
            // await returns as soon as one answer is in, so this size check only catches a second
            // answer that had already arrived by then.
            assertEquals(1, answers.size());
            JSONObject refused = new JSONObject(answers.get(0));
            assertEquals(10002, refused.getInt("code"));
            assertEquals(refusal[1], refused.getString("message"));
        }

        // Cleared so that await cannot return the last refusal in place of the successful init's
        // answer.
        UnityPlayer.messages.clear();
        bridge.initNativeSDK(GAME_CONFIG);
        JSONObject answer = new JSONObject(await("InitCallback", 1).get(0));
        assertEquals(0, answer.getInt("code"));
    }

    @Test
    public void localizedProductsBringTheServersPrices() throws Exception {
        init();
        // Of the three ids, gem_unknown gets no price from the server, so two products come back
        // and are checked by index in the order asked.
        bridge.localizedProducts("[\"gem_100\",\"gem_550\",\"gem_unknown\"]");
        JSONObject answer = new JSONObject(await("LocalizedProductsCallback", 1).get(0));
        assertEquals(0, answer.getInt("code"));
        JSONArray products = answer.getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals("gem_100", products.getJSONObject(0).getString("productId"));
        assertEquals("0.99", products.getJSONObject(0).getString("amount"));
        assertEquals("$0.99", products.getJSONObject(0).getString("formattedPrice"));
        assertEquals("4.99", products.getJSONObject(1).getString("amount"));
        // Exactly one request reaches get_product_infos, so all three ids travel together rather
        // than one request per product.
        assertEquals(1, server.receivedAt("/sandbox-payment.vendor.example/api/v1/get_product_infos").size());
    }

    @Test
    public void aProductIdGivenAsANumberStillBringsTheOthersPrices() throws Exception {
        init();
        // 550 is a JSON number, not a string; the test only requires that gem_100 still comes back
        // as the first product.
        bridge.localizedProducts("[\"gem_100\",550]");
        JSONObject answer = new JSONObject(await("LocalizedProductsCallback", 1).get(0));
        assertEquals("gem_100", answer.getJSONArray("products").getJSONObject(0).getString("productId"));
    }

    @Test
    public void payInTheWebViewDialogEndsWithThePagesResult() throws Exception {
        init();
        // openMode 0 opens the pay page in EPPayDialogActivity, as the class name check below
        // confirms.
        bridge.pay(payParams(0, "gem_100"));
        Intent opened = awaitStarted(game);
        assertEquals(EPPayDialogActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the dialog is built
        // from the captured Intent. The idle lets the dialog's posted WebView load run before the
        // URL is read.
        EPPayDialogActivity dialog = Robolectric.buildActivity(EPPayDialogActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = dialog.findViewById(R.id.web_content);
        String payUrl = shadowOf(web).getLastLoadedUrl();
        // A single contains on the joined text also pins the order and adjacency of the mode,
        // source and lang parameters.
        assertTrue(payUrl, payUrl.contains("mode=light&source=EPSDK-Android-1.0.6&lang=en"));

        // What the WebView does with the page: it loads it, then the player taps "Pay".
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, payUrl, null);
        client.onPageFinished(web, payUrl);
        // true means the dialog takes the tapped URL itself instead of letting the WebView load
        // it, and that is what sends the PayCallback.
        assertTrue(client.shouldOverrideUrlLoading(web, link(payUrl, "Pay")));

        JSONObject result = new JSONObject(await("PayCallback", 1).get(0));
        // 52008 comes with an order whose orderId starts with "EP" and whose notifyUrl is the one
        // payParams sent.
        assertEquals(52008, result.getInt("code"));
        JSONObject order = result.getJSONObject("order");
        assertTrue(order.getString("orderId").startsWith("EP"));
        assertEquals("https://game.example/notify", order.getString("notifyUrl"));
        // The event types are compared as an ordered list, so both which PayEventCallback answers
        // arrive and their order matter. The close test expects 1, 2, 3, 9 and the refused product
        // 1, 2, 4.
        assertEquals(Arrays.asList(1, 2, 3, 5, 6, 8), eventTypes());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void closingThePayPageTellsTheGame() throws Exception {
        init();
        bridge.pay(payParams(0, "gem_100"));
        EPPayDialogActivity dialog = Robolectric.buildActivity(EPPayDialogActivity.class, awaitStarted(game)).setup().get();
        // A click on the inner content must leave the page open; only the surrounding container
        // closes it.
        dialog.findViewById(R.id.content).performClick();
        assertFalse(dialog.isFinishing());

        dialog.findViewById(R.id.container).performClick();
        JSONObject result = new JSONObject(await("PayCallback", 1).get(0));
        assertEquals(52007, result.getInt("code"));
        assertEquals("User back close payment page !", result.getString("message"));
        assertEquals(Arrays.asList(1, 2, 3, 9), eventTypes());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aPaymentStartedBeforeTheClosedPageIsGoneGetsItsResult() throws Exception {
        init();
        bridge.pay(payParams(0, "gem_100"));
        // The first dialog is kept as a controller so that it can be torn down later, after the
        // second pay has already started.
        ActivityController<EPPayDialogActivity> first = Robolectric.buildActivity(EPPayDialogActivity.class, awaitStarted(game)).setup();
        first.get().findViewById(R.id.container).performClick();
        await("PayCallback", 1);
        // The game answers with a new payment while the closed page is still going away.
        bridge.pay(payParams(0, "gem_550"));
        Intent second = awaitStarted(game);
        // The old page is destroyed only after the new payment's Intent is out. The second payment
        // must still get its own 52007, which is index 1 of the two PayCallback answers.
        first.pause().stop().destroy();
        Robolectric.buildActivity(EPPayDialogActivity.class, second).setup().get().findViewById(R.id.container).performClick();
        assertEquals(52007, new JSONObject(await("PayCallback", 2).get(1)).getInt("code"));
    }

    @Test
    public void payInTheBrowserReturnsThroughTheCashierUrl() throws Exception {
        init();
        // openMode 3 makes EPPayActivity hand the page to a browser with an ACTION_VIEW Intent.
        bridge.pay(payParams(3, "gem_100"));
        Intent opened = awaitStarted(game);
        ActivityController<EPPayActivity> pay = Robolectric.buildActivity(EPPayActivity.class, opened).setup();
        // Read once without polling, so the browser Intent must already be started by the end of
        // setup.
        Intent browser = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The player taps "Cancel"; Android hands the return URL to the activity its manifest names.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(link(browser.getDataString(), "Cancel")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving against the manifest shows the return URL lands on EPPayActivity in singleTask
        // mode. In that mode the running instance gets it through onNewIntent, which is why
        // newIntent is driven on the same controller.
        ActivityInfo target = game.getPackageManager().resolveActivity(back, 0).activityInfo;
        assertEquals(EPPayActivity.class.getName(), target.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
        // pause and stop, then newIntent, restart and resume, repeat the lifecycle Android runs
        // when a backgrounded singleTask activity receives a new Intent.
        pay.pause().stop();
        pay.newIntent(back).restart().resume();

        JSONObject result = new JSONObject(await("PayCallback", 1).get(0));
        assertEquals(52007, result.getInt("code"));
        assertEquals("Payment result cancel!", result.getString("message"));
        // After the cancel result the pay activity finishes itself.
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void payInACustomTabFollowsThePageAndItsResult() throws Exception {
        // The browser is installed before pay so that EPPayActivity finds a Custom Tabs provider
        // and opens the page as a tab.
        installBrowserWithCustomTabs();
        init();
        bridge.pay(payParams(1, "gem_550"));
        Intent opened = awaitStarted(game);
        ActivityController<EPPayActivity> pay = Robolectric.buildActivity(EPPayActivity.class, opened).setup();
        // The tab is started from the pay activity, not from the game, so it is awaited there.
        Intent tab = awaitStarted(pay.get());
        assertEquals(BROWSER, tab.getPackage());

        // The browser reports the page's loading to the tab's session, then the player taps "Pay".
        CustomTabsCallback session = CustomTabsSessionToken.getSessionTokenFromIntent(tab).getCallback();
        session.onNavigationEvent(CustomTabsCallback.NAVIGATION_STARTED, null);
        session.onNavigationEvent(CustomTabsCallback.NAVIGATION_FINISHED, null);
        shadowOf(Looper.getMainLooper()).idle();
        pay.pause().stop();
        // Unlike the browser test, the return Intent is handed straight to newIntent with no
        // manifest resolution.
        pay.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link(tab.getDataString(), "Pay")))).restart().resume();

        JSONObject result = new JSONObject(await("PayCallback", 1).get(0));
        assertEquals(52008, result.getInt("code"));
        assertEquals(Arrays.asList(1, 2, 3, 5, 6, 8), eventTypes());
    }

    @Test
    public void payForAProductTheServerRefusesOpensNoPage() throws Exception {
        init();
        // The server refuses gem_unknown before any page opens, so the answer has code 40004, no
        // order, events 1, 2, 4, and nothing started on game.
        bridge.pay(payParams(0, "gem_unknown"));
        JSONObject result = new JSONObject(await("PayCallback", 1).get(0));
        assertEquals(40004, result.getInt("code"));
        assertFalse(result.has("order"));
        assertEquals(Arrays.asList(1, 2, 4), eventTypes());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void customTabsAndGooglePaySupportAreReported() throws Exception {
        // Before the install no package offers the Custom Tabs service; installing one within the
        // same test turns the check true.
        assertFalse(bridge.isSupportCustomTabs());
        installBrowserWithCustomTabs();
        assertTrue(bridge.isSupportCustomTabs());

        // Support is answered as a message rather than a return value; here the message is the
        // string "0".
        bridge.isGooglePayAvailable();
        assertEquals("0", await("SupportGooglePayCallback", 1).get(0));
    }

    /**
     * Waits for the InitCallback, then clears the messages so that later awaits cannot pick up the
     * init answer.
     */
    private void init() throws Exception {
        bridge.initNativeSDK(GAME_CONFIG);
        await("InitCallback", 1);
        UnityPlayer.messages.clear();
    }

    /**
     * Only openMode and productId vary between tests. openMode 0 is the dialog, 1 the Custom Tab
     * and 3 the external browser.
     */
    private static String payParams(int openMode, String productId) {
        return "{\"payWay\":101,\"userId\":7001,\"playerId\":\"p7001\",\"serverId\":\"s1\",\"productId\":\""
                + productId + "\",\"productName\":\"Gems\",\"language\":\"en\",\"payload\":\"pl-1\","
                + "\"notifyUrl\":\"https://game.example/notify\",\"notifyUrlKey\":\"k1\",\"openMode\":" + openMode + "}";
    }

    /** Runs the main thread until the game has got count messages for method, and gives them. */
    private static List<String> await(String method, int count) throws InterruptedException {
        // Up to 1000 tries with a 10 ms sleep each. The result holds every matching message so far
        // in arrival order, so it can hold more than count.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<>();
            // The list is locked while it is read so that an addition from another thread cannot
            // break the iteration.
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    // Each entry is {object, method, payload}; only payloads addressed to
                    // EPCashierUnifiedSDK for this method are kept.
                    if (m[0].equals("EPCashierUnifiedSDK") && m[1].equals(method)) {
                        texts.add(m[2]);
                    }
                }
            }
            if (texts.size() >= count) {
                return texts;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the game got no " + method);
    }

    private static List<Integer> eventTypes() throws Exception {
        List<Integer> types = new ArrayList<>();
        // Waiting for just one event returns whatever event answers have arrived by then, so
        // callers read it after the PayCallback is in.
        for (String event : await("PayEventCallback", 1)) {
            types.add(new JSONObject(event).getInt("eventType"));
        }
        return types;
    }

    private static Intent awaitStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes what it returns, so each Intent is given once and the
            // next call waits for a new start.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing was opened");
    }

    /** The address of the pay page's link that shows text, as the player taps it. */
    private static String link(String pageUrl, String text) throws Exception {
        // The page is fetched from its URL and read whole as UTF-8 before matching.
        try (InputStream in = new URL(pageUrl).openStream()) {
            // text goes into the regex unquoted and must hold no metacharacters. Only anchors
            // written exactly as <a href="...">text</a> match, and the href is returned unescaped.
            Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /** A browser that shows http pages and offers Custom Tabs through its service. */
    private static void installBrowserWithCustomTabs() throws Exception {
        // Registers a browser activity for http and https VIEW Intents and a service for
        // ACTION_CUSTOM_TABS_CONNECTION. setComponentNameAndServiceForBindService then makes a
        // bind to that service return CustomTabs's binder.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName(BROWSER, BROWSER + ".Browser");
        packages.addActivityIfNotPresent(activity);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        packages.addIntentFilterForActivity(activity, view);
        ComponentName service = new ComponentName(BROWSER, BROWSER + ".CustomTabs");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service,
                Robolectric.setupService(CustomTabs.class).onBind(new Intent()));
    }

    /** The browser's Custom Tabs service: it takes every session and offers nothing more. */
    public static class CustomTabs extends CustomTabsService {
        @Override
        protected boolean warmup(long flags) {
            return true;
        }

        @Override
        protected boolean newSession(CustomTabsSessionToken session) {
            return true;
        }

        @Override
        protected boolean mayLaunchUrl(CustomTabsSessionToken session, Uri url, Bundle extras, List<Bundle> others) {
            return true;
        }

        @Override
        protected Bundle extraCommand(String command, Bundle args) {
            return null;
        }

        @Override
        protected boolean updateVisuals(CustomTabsSessionToken session, Bundle bundle) {
            return false;
        }

        @Override
        protected boolean requestPostMessageChannel(CustomTabsSessionToken session, Uri origin) {
            return false;
        }

        @Override
        protected int postMessage(CustomTabsSessionToken session, String message, Bundle extras) {
            return 0;
        }

        @Override
        protected boolean validateRelationship(CustomTabsSessionToken session, int relation, Uri origin, Bundle extras) {
            return false;
        }

        @Override
        protected boolean receiveFile(CustomTabsSessionToken session, Uri uri, int purpose, Bundle extras) {
            return false;
        }
    }
}
