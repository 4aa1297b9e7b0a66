/*
 * Exercises GoogleIAB's static pay API under Robolectric, where there is no Play Store, and reads
 * the results from UnityPlayer.messages. The first test shows that a failed setup turns each call
 * into an OnPayError and leaves the price and purchase lookups empty. The second test uses
 * reflection to build an IabHelper that looks connected, with one product in its inventory. It
 * then calls the inventory and purchase listeners by hand to follow a pending order, failed
 * launches, a reported purchase and its consume. Before each test the service is stopped, the
 * looper is idled and the messages are cleared.
 */
package com.dalrolio.twdsaw.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dalrolio.android.iab.util.IabHelper;
import com.dalrolio.android.iab.util.IabResult;
import com.dalrolio.android.iab.util.Inventory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // GoogleIAB keeps its helper in a static field (set below with a null target), so each
        // test begins by stopping the service.
        GoogleIAB.StopPayService();
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.messages.clear();
    }

    /**
     * 50 rounds of a 10 ms sleep and a main-looper idle, about half a second, so that work posted
     * from elsewhere can run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Renders each message as "method:payload" in arrival order; an empty payload leaves a
     * trailing colon, as in "OnQueryProductsDone:".
     */
    private static List<String> methods() {
        List<String> methods = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            methods.add(m[1] + ":" + m[2]);
        }
        return methods;
    }

    @Test
    public void withoutPlayStoreEveryPaymentFails() throws Exception {
        GoogleIAB.StartPayService(true, "gem_100,gem_500", "vip_month", false);
        GoogleIAB.Pay("gem_100", "order-1", "acc-1", "role-1");
        GoogleIAB.PaySubscription("vip_month", "order-2", "acc-1", "role-1");
        GoogleIAB.QueryProductsPrice();
        idle();

        // Exactly four messages arrive, and every one is an OnPayError carrying the billing setup
        // failure text.
        assertEquals(4, UnityPlayer.messages.size());
        for (String[] message : UnityPlayer.messages) {
            assertEquals("OnPayError", message[1]);
            assertTrue(message[2].startsWith("Problem setting up in-app billing"));
        }
        // With no inventory, the lookups fall back to an empty string, or -1 for the micros.
        assertEquals("", GoogleIAB.GetProductPrice("gem_100"));
        assertEquals(-1, GoogleIAB.GetPriceAmountMicros("gem_100"));
        assertEquals("", GoogleIAB.GetCurrentPurchase("gem_100"));
        assertEquals("", GoogleIAB.GetCurrentProcessingSku("gem_100"));
    }

    /**
     * A null target sets a static field, which is how GoogleIAB's mHelper is replaced.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Test code only: a helper as Play would leave it once connected, the product's details, and
     * a paid purchase that Play reports.
     */
    @Test
    public void paidPurchaseReachesTheGameAndIsConsumed() throws Exception {
        // The setup started here cannot connect without Play, so mSetupDone is forced true and the
        // helper is put in GoogleIAB's place.
        IabHelper helper = new IabHelper(activity);
        helper.setPurchaseListener(GoogleIAB.mPurchaseFinishedListener);
        helper.startSetup(activity, result -> { });
        set(IabHelper.class, helper, "mSetupDone", true);
        set(GoogleIAB.class, null, "mHelper", helper);
        // The helper's own Inventory is fetched so that the product added to it is the one
        // GoogleIAB later reads.
        Inventory inventory = (Inventory) get(IabHelper.class, helper, "mInventory");
        // ProductDetails has no public constructor, so one is built reflectively from its JSON,
        // priced at 990000 micros in USD.
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        Method addSkuDetails = Inventory.class.getDeclaredMethod("addSkuDetails", ProductDetails.class);
        addSkuDetails.setAccessible(true);
        addSkuDetails.invoke(inventory, details.newInstance("{\"productId\":\"gem_100\",\"type\":\"inapp\","
                + "\"title\":\"100 gems\",\"name\":\"100 gems\",\"description\":\"gems\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}"));

        // Asked before the inventory is in, the order waits whole and is replayed after it.
        GoogleIAB.Pay("gem_100", "order-1", "acc-1", "role-1");
        // The waiting order keeps the account and player ids passed to Pay.
        Order queued = (Order) get(GoogleIAB.class, null, "mPendingOrder");
        assertEquals("acc-1", queued.accountId);
        assertEquals("role-1", queued.playerId);
        // Calling the inventory listener directly loads the prices, sends the empty
        // OnQueryProductsDone and replays the waiting order, which is the first OnPayFailed.
        GoogleIAB.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "ok"), inventory);
        assertEquals("$0.99", GoogleIAB.GetProductPrice("gem_100"));
        assertEquals(990000, GoogleIAB.GetPriceAmountMicros("gem_100"));
        assertEquals("USD", GoogleIAB.GetProductPriceCurrencyCode("gem_100"));

        // The replayed flow can't launch without Play; a second try must fail the same way, not
        // on a stuck operation.
        GoogleIAB.Pay("gem_100", "order-1", "acc-1", "role-1");
        String json = "{\"orderId\":\"GPA.1234\",\"productId\":\"gem_100\",\"purchaseToken\":\"tok-1\","
                + "\"purchaseState\":0,\"acknowledged\":false,\"obfuscatedAccountId\":\"order-1\",\"obfuscatedProfileId\":\"role-1\"}";
        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(new Purchase(json, "sig-1")));
        idle();
        assertEquals("sku", GoogleIAB.GetCurrentPurchase("gem_100"));
        // The second OnPaySuccess, flagged isAutoReplenishment "1", follows this check of the
        // unconsumed purchase; the first one, sent after the update, carries "0".
        GoogleIAB.checkUnconsumedPurchase();
        GoogleIAB.consumePurchase("{\"sku\":\"gem_100\"}");
        idle();

        List<String> methods = methods();
        assertEquals("OnQueryProductsDone:", methods.get(0));
        assertTrue(methods.get(1), methods.get(1).startsWith("OnPayFailed:Error purchasing: "));
        assertTrue(methods.get(2), methods.get(2).startsWith("OnPayFailed:Error purchasing: "));
        JSONObject paid = new JSONObject(UnityPlayer.messages.get(3)[2]);
        assertEquals("OnPaySuccess", UnityPlayer.messages.get(3)[1]);
        assertEquals(json, paid.getString("content"));
        assertEquals("order-1", paid.getString("orderId"));
        assertEquals("role-1", paid.getString("roleId"));
        assertEquals("sig-1", paid.getString("sign"));
        assertEquals("GPA.1234", paid.getString("googleOrderId"));
        assertEquals("gem_100", paid.getString("sku"));
        assertEquals("0", paid.getString("isAutoReplenishment"));
        JSONObject again = new JSONObject(UnityPlayer.messages.get(4)[2]);
        assertEquals("1", again.getString("isAutoReplenishment"));
        // Exactly five messages arrive, so the consume itself sends nothing to the game.
        assertEquals(5, methods.size());
        // The consume went to billing (which has no Play here): the purchase leaves the inventory.
        assertEquals("", GoogleIAB.GetCurrentPurchase("gem_100"));
    }
}
