/*
 * Tests which IabResult codes count as success, and how Inventory keys, lists and erases a
 * Purchase built from billing JSON.
 */
package com.dalrolio.android.iab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;

import org.junit.Test;

import java.util.Collections;

public class InventoryTest {
    @Test
    public void onlyResponseZeroIsSuccess() {
        assertTrue(new IabResult(0, "ok").isSuccess());
        assertTrue(new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "cancel").isFailure());
        // Response 1 is a failure whatever its message says, as is the helper's user-cancel code.
        assertTrue(new IabResult(1, "user canceled").isFailure());
    }

    @Test
    public void purchasesAreKeyedByTheirFirstProduct() throws Exception {
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"productIds\":[\"gem_1\",\"gem_2\"],"
                + "\"purchaseToken\":\"t\",\"purchaseState\":1}", "sig"));

        assertTrue(inventory.hasPurchase("gem_1"));
        // Only the first of the two productIds becomes a key, so gem_2 is not found and
        // getAllOwnedSkus lists gem_1 alone.
        assertFalse(inventory.hasPurchase("gem_2"));
        assertEquals("GPA.1", inventory.getPurchase("gem_1").getOrderId());
        assertEquals(Collections.singletonList("gem_1"), inventory.getAllOwnedSkus());
        // Erasing by that key removes the purchase.
        inventory.erasePurchase("gem_1");
        assertFalse(inventory.hasPurchase("gem_1"));
    }
}
