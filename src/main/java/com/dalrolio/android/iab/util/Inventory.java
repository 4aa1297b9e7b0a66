/*
 * Holds product details and owned purchases in two separate maps, both keyed by product id. Code
 * in the same package fills them through addSkuDetails and addPurchase, and other callers only
 * read or erase entries.
 */
package com.dalrolio.android.iab.util;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases found by IabHelper, each keyed by product id.
 */
public class Inventory {
    Map<String, ProductDetails> mSkuMap = new HashMap<String, ProductDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public ProductDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
    public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
    public void erasePurchase(String sku) { mPurchaseMap.remove(sku); }
    /**
     * Both list getters return new lists, so callers can change them without touching the maps.
     */
    public List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchaseMap.keySet()); }
    public List<String> GetAllSkus() { return new ArrayList<String>(mSkuMap.keySet()); }

    void addSkuDetails(ProductDetails d) { mSkuMap.put(d.getProductId(), d); }
    /**
     * A purchase is keyed by its first product only, and a later purchase of the same product
     * replaces the earlier one.
     */
    void addPurchase(Purchase p) { mPurchaseMap.put(p.getProducts().get(0), p); }
}
