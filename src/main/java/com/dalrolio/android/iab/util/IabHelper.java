/*
 * Wraps the Play Billing client so callers get listener callbacks carrying IabResult codes.
 * startSetup builds the BillingClient with this object as its purchase-update listener and
 * connects it. Only a successful connection sets mSetupDone, which launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync all require. Each of those three claims a single shared
 * async slot through flagStartAsync, and their completion paths release it with flagEndAsync,
 * which may also run a deferred dispose. Purchase outcomes arrive in onPurchasesUpdated, and
 * queried purchases and product details pile up in the shared mInventory that launchPurchaseFlow
 * later reads.
 */
package com.dalrolio.android.iab.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * IabHelper：用于对接google play的支付接口，封装了基本的接口和属性
 *
 */
public class IabHelper implements PurchasesUpdatedListener {
    // Is debug logging enabled?
    boolean mDebugLog = false;
    /**
     * Tag for all log output. logDebug writes only while mDebugLog is true, but the direct Log.d
     * calls in launchPurchaseFlow and onPurchasesUpdated write regardless of that flag.
     */
    String mDebugTag = "IabHelper";

    // Is setup done?
    boolean mSetupDone = false;

    // Has this object been disposed of? (If so, we should ignore callbacks,
    // etc)
    boolean mDisposed = false;

    // Is an asynchronous operation in progress?
    // (only one at a time can be in progress)
    boolean mAsyncInProgress = false;

    // (for logging/debugging)
    // if mAsyncInProgress == true, what asynchronous operation is in progress?
    String mAsyncOperation = "";

    /**
     * Guards mAsyncInProgress and mAsyncOperation inside flagStartAsync, flagEndAsync, dispose and
     * disposeWhenFinished; the other fields are read and written without it.
     */
    private final Object mAsyncInProgressLock = new Object();

    /**
     * Null until startSetup runs and null again after dispose. querySkuDetails checks it for null;
     * the public operations rely on checkSetupDone having passed instead.
     */
    BillingClient mbillingClient;
    // Context we were passed during initialization
    Context mContext;

    // Product types
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * These are the same strings as BillingClient.ProductType.INAPP and SUBS; launchPurchaseFlow
     * compares itemType against ITEM_TYPE_SUBS to decide whether an offer token is needed.
     */
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Set by disposeWhenFinished while an operation is running; flagEndAsync checks it and
     * disposes as soon as that operation releases the slot.
     */
    boolean mDisposeAfterAsync = false;

    // SKU details and purchase data
    Inventory mInventory = new Inventory();

    /**
     * Receives the early failures of launchPurchaseFlow and every outcome handled in
     * onPurchasesUpdated. It may be null, in which case those results are only logged. dispose
     * clears it.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Helper-defined result codes, used in IabResult for failures that carry no BillingResult
     * code. IABHELPER_REMOTE_EXCEPTION is also used when product details for a sku are missing.
     */
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;

    /**
     * Keeps the application context rather than the one passed in, so the helper does not hold on
     * to an Activity; ctx must be non-null.
     */
    public IabHelper(Context ctx) {
        mContext = ctx.getApplicationContext();
        logDebug("IAB helper created.");
    }

    /**
     * Throws after dispose, like every public operation that calls checkNotDisposed.
     */
    public void enableDebugLogging(boolean enable) {
        checkNotDisposed();
        mDebugLog = enable;
    }

    /**
     * Returns null before startSetup and after dispose.
     */
    public BillingClient getBillingClient() {
        return mbillingClient;
    }

    /**
     * 初始化，连接Google Play Server, 监听
     *
     * @param listener 当初始化成功后的回调接口
     */
    public void startSetup(Activity activity, final IabHelper.OnIabSetupFinishedListener listener) {
        // A failed connection leaves mSetupDone false, so startSetup may be called again and will
        // build a fresh client; once setup has succeeded, a second call throws.
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // Registering this object as the PurchasesUpdatedListener routes the results of
        // launchBillingFlow into onPurchasesUpdated. Enabling pending one-time purchases is why
        // onPurchasesUpdated also handles the PENDING state.
        mbillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        logDebug("Starting in-app billing setup.");
        // startConnection returns at once, and the setup listener is called later from
        // onBillingSetupFinished.
        mbillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If dispose ran before the connection finished, the result is dropped and the
                // setup listener is never called.
                if (mDisposed) return;
                logDebug("BillingClientStateListener onBillingSetupFinished:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                try {
                    int response = billingResult.getResponseCode();
                    // On any non-OK code the billing code is passed straight to the listener and
                    // mSetupDone stays false.
                    if (response != BillingClient.BillingResponseCode.OK) {
                        if (listener != null)
                            listener.onIabSetupFinished(new IabResult(response, "onBillingSetupFinished failed:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                        return;
                    }
                    logDebug("onBillingSetupFinished success");
                    // This is the only place mSetupDone becomes true, and it happens before the
                    // listener is told, so the listener can start operations right away.
                    mSetupDone = true;

                } catch (Exception e) {
                    if (listener != null)
                        listener.onIabSetupFinished(new IabResult(billingResult.getResponseCode(), "RemoteException while setting up in-app billing:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                    e.printStackTrace();
                    return;
                }
                // Code 0 is the same value as BillingResponseCode.OK, so callers can test success
                // against either one.
                if (listener != null)
                    listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. mSetupDone stays true and no reconnect is attempted
                // here.
                logDebug("BillingClientStateListener onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Refuses to run while an operation holds the async slot; use disposeWhenFinished to defer the
     * dispose instead.
     */
    public void dispose() throws IabAsyncInProgressException {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
            }
        }

        logDebug("Disposing.");
        mSetupDone = false;
        // After this, checkNotDisposed makes the public operations throw, and the setup and
        // consume callbacks skip the listener.
        mDisposed = true;
        mContext = null;
        mPurchaseListener = null;
        mbillingClient.endConnection();
        mbillingClient = null;
    }

    /**
     * Either marks the dispose to run when the current operation ends, or disposes immediately
     * while still holding the lock.
     */
    public void disposeWhenFinished() {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                logDebug("Will dispose after async operation finishes.");
                mDisposeAfterAsync = true;
            }
            else{
                try {
                    // dispose takes the same lock again. Java monitors are reentrant, so this does
                    // not deadlock, and its in-progress check passes because the flag was just
                    // seen false.
                    dispose();
                } catch (IabAsyncInProgressException e) {
                }
            }
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * 设置购买完成、成功的回调接口
     *
     * @param listener
     */
    public void setPurchaseListener(OnIabPurchaseFinishedListener listener) {
        // Can be replaced at any time; whichever listener is set when a callback fires is the one
        // that receives the result.
        mPurchaseListener = listener;
    }

    /**
     * 发起购买
     *
     * @param activity             购买上下文
     * @param sku                  商品的SKU
     * @param obfuscatedAccountId  混淆后的账号ID，为空时不设置
     * @param accountId            玩家的accountHash，仅用于日志
     * @param obfuscatedProfileId  混淆后的玩家ID，为空时不设置
     * @param itemType             商品类型（inapp 或 subs）
     * @throws IabAsyncInProgressException 已存在的异步调用未结束时抛出此异常
     */
    public void launchPurchaseFlow(Activity activity, final String sku, String obfuscatedAccountId, String accountId, String obfuscatedProfileId,
                                   String itemType) throws IabAsyncInProgressException {
        // The first two checks throw IllegalStateException before the slot is claimed. After
        // flagStartAsync, every early return calls flagEndAsync itself.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");

        try {
            // A client that is not ready is only logged, and the flow carries on.
            if(!mbillingClient.isReady()) {
                Log.d(mDebugTag,"lauch flow not ready");
            }
            // Any non-OK code from this feature check ends the operation and is passed unchanged
            // to the purchase listener.
            BillingResult feature = mbillingClient.isFeatureSupported("fff");
            if(feature.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.d(mDebugTag,String.format("lauch flow feature not supported %s", feature.toString()));
                // The slot is released before the listener is called, so the listener can start
                // another operation from inside its callback.
                flagEndAsync();
                IabResult result = new IabResult(feature.getResponseCode(), "lauch flow feature not supported");
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(result, null);
                }
                return;
            }

            Log.d(mDebugTag, "launch pay flow sku: " + sku + ", item type: " + itemType + " accountId:" + accountId + " playerId:"+obfuscatedProfileId);
            List productList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
            BillingFlowParams.Builder billingFlowParamsbuilder = BillingFlowParams.newBuilder();
            // In the code shown, product details enter mInventory only in querySkuDetails. So
            // queryInventoryAsync with querySkuDetails true must have covered this sku first, or
            // the null branch below is taken.
            ProductDetails productDetails = mInventory.getSkuDetails(sku);
            if (productDetails != null) {
                Log.d(mDebugTag, "launch pay flow skuDetail!=null : " + productDetails.toString());
                // Subscriptions need an offer token, and the first offer is used. A product with
                // no subscription offers throws here, and the catch below reports that as
                // IABHELPER_REMOTE_EXCEPTION.
                if(itemType.equals(ITEM_TYPE_SUBS)) {
                    String token = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                    productList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(token)
                                    .build()
                    );
                } else{
                    // One-time products are sent without an offer token.
                    productList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );
                }
                billingFlowParamsbuilder.setProductDetailsParamsList(productList);
            } else {
                Log.d(mDebugTag, "launch pay flow ProductDetails is null while starting purchase flow");
                flagEndAsync();
                IabResult result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "ProductDetails is null while starting purchase flow");
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(result, null);
                }
                return;
            }
            // A null or empty ID is left unset on the builder rather than passed as an empty
            // string.
            if(obfuscatedAccountId != null && !obfuscatedAccountId.isEmpty()) {
                billingFlowParamsbuilder.setObfuscatedAccountId(obfuscatedAccountId);
            }
            if(obfuscatedProfileId != null && !obfuscatedProfileId.isEmpty()) {
                billingFlowParamsbuilder.setObfuscatedProfileId(obfuscatedProfileId);
            }
            BillingFlowParams billingFlowParams = billingFlowParamsbuilder.build();
            // OK only means the purchase UI opened. The slot stays claimed until
            // onPurchasesUpdated delivers the outcome and calls flagEndAsync.
            BillingResult billingResult = mbillingClient.launchBillingFlow(activity, billingFlowParams);

            int response = billingResult.getResponseCode();

            if (response != BillingClient.BillingResponseCode.OK) {
                Log.d(mDebugTag, "Unable to buy item, Error response: " + billingResult.getDebugMessage());
                flagEndAsync();
                IabResult result = new IabResult(response, "Unable to buy item:" + billingResult.getDebugMessage());
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(result, null);
                }
                return;
            }
        } catch (Exception e) {
            // Any exception, including a null itemType or a missing offer list, is reported as
            // IABHELPER_REMOTE_EXCEPTION with no purchase.
            Log.d(mDebugTag, "Exception while launching purchase flow for sku " + sku);
            e.printStackTrace();
            flagEndAsync();

            IabResult result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            if (mPurchaseListener != null) {
                mPurchaseListener.onIabPurchaseFinished(result, null);
            }
            return;
        }
    }

    /**
     * Calls flagEndAsync first, whatever the response code, which releases the slot that
     * launchPurchaseFlow left claimed on success.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.d(mDebugTag, "onPurchaseUpdated, billingResult code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
        flagEndAsync();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK response with no purchases is reported as IABHELPER_UNKNOWN_ERROR.
            if (list == null || list.size() == 0) {
                logError("BUG: either purchases is null or size is zero");
                IabResult result = new IabResult(IABHELPER_UNKNOWN_ERROR, "BUG: either purchases is null or size is zero");
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(result, null);
                }
                return;
            }
            try {
                // Only the first purchase is handled and reported. Any others in the list show up
                // only in the logged count.
                Purchase purchase = list.get(0);
                mInventory.addPurchase(purchase);
                logDebug("onPurchasesUpdated pay success,count:" + list.size()
                        + " sku:" + purchase.getProducts().get(0)
                        + " state:" + purchase.getPurchaseState() + " isAcknowleged:" + purchase.isAcknowledged() +" isAutoRenewing:"+purchase.isAutoRenewing());

                // A PURCHASED item is acknowledged if it is not already, and success is reported
                // at once without waiting for the acknowledgement, whose result is only logged.
                // PENDING is also reported with code 0, so listeners must check getPurchaseState.
                // Any other state reaches no listener.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        mbillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    logDebug("onAcknowledgePurchaseResponse : " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            }
                        });
                    }
                    if (mPurchaseListener != null) {
                        mPurchaseListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    if (mPurchaseListener != null) {
                        mPurchaseListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
                    }
                }

            } catch (Exception e) {
                // Failures while reading the purchase or adding it to the inventory are reported
                // as IABHELPER_BAD_RESPONSE with no purchase.
                logError("Failed to parse purchase data.");
                e.printStackTrace();
                IabResult result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                if (mPurchaseListener != null) {

                    mPurchaseListener.onIabPurchaseFinished(result, null);
                }
                return;
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            IabResult result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled:" + billingResult.getDebugMessage());
            // A cancellation is reported as IABHELPER_USER_CANCELLED, along with the first
            // purchase in the list if there is one, otherwise null.
            Purchase purchase = list != null && list.size() > 0 ?
                    list.get(0) : null;
            Log.d(mDebugTag, "onPurchaseUpdated:SER_CANCELLED:====" + (purchase != null ? purchase.toString() : "purchase==null"));
            if (mPurchaseListener != null) {
                mPurchaseListener.onIabPurchaseFinished(result, purchase);
            }
        } else {
            // Any other code is passed through unchanged, with the first purchase if one is
            // present.
            Purchase purchase = list != null && list.size() > 0 ?
                    list.get(0) : null;
            IabResult result = new IabResult(billingResult.getResponseCode(), "Unknown purchase response:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            if (mPurchaseListener != null) {
                mPurchaseListener.onIabPurchaseFinished(result, purchase);
            }
        }
    }


    /**
     * Runs as a chain of callbacks: in-app purchases, then subscription purchases, then optionally
     * in-app and then subscription product details, and finally the listener. A failed purchase
     * query ends the chain early with its code. listener is called without a null check, and
     * mInventory is not cleared first, so entries from earlier calls stay in it.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");

        logDebug("queryInventoryAsync start");
        mbillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        logDebug("onQueryPurchasesResponse() , code:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            logError("onQueryPurchasesResponse() failed, code:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            flagEndAsync();
                            listener.onQueryInventoryFinished(new IabResult(billingResult.getResponseCode(), "queryPurchasesAsync get inapp failture"), mInventory);
                            return;
                        }
                        // Each purchase is logged by its first product ID before it is added to
                        // the inventory.
                        for (int i = 0; i < list.size(); i++) {
                            Purchase p = list.get(i);
                            logDebug("onQueryPurchasesResponse() addPurchase:" +p.getProducts().get(0));
                            mInventory.addPurchase(p);
                        }
                        mbillingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                        logDebug("onQueryPurchasesResponse() , code:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                            logError("getPurchases() failed, code:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                                            flagEndAsync();
                                            listener.onQueryInventoryFinished(new IabResult(billingResult.getResponseCode(), "queryPurchasesAsync get sub failture"), mInventory);
                                            return;
                                        }
                                        for (int j = 0; j < list.size(); j++) {
                                            Purchase p = list.get(j);
                                            logDebug("onQueryPurchasesResponse() addPurchase:" +p.getProducts().get(0));
                                            mInventory.addPurchase(p);
                                        }
                                        // Exceptions thrown while starting the detail queries are
                                        // only logged here, and the listener is not called for
                                        // them.
                                        try {
                                        if (querySkuDetails) {
                                            logDebug("querySkuDetails");
                                            // Nesting makes the subscription details query start
                                            // only after the in-app callback runs. querySkuDetails
                                            // runs its callback on failure too, so detail failures
                                            // still end with result code 0.
                                            querySkuDetails(BillingClient.ProductType.INAPP, moreItemSkus, new ActionCallback() {
                                                @Override
                                                public void run() {
                                                    logDebug("querySkuDetails finish");
                                                    querySkuDetails(BillingClient.ProductType.SUBS, moreSubsSkus, new ActionCallback() {
                                                        @Override
                                                        public void run() {
                                                            logDebug("querySkuDetails finish");
                                                            flagEndAsync();
                                                            listener.onQueryInventoryFinished(new IabResult(0, "queryPurchasesAsync get purchase and productDetaail success"), mInventory);

                                                        }
                                                    });
                                                }
                                            });

                                        } else {
                                            flagEndAsync();
                                            listener.onQueryInventoryFinished(new IabResult(0, "queryPurchasesAsync get purchase success"), mInventory);

                                        }
                                        } catch (Exception e) {
                                            logError("query sku details exception:"+e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                }
                        );
                    }

                });
    }

    /**
     * 根据提供的Purchase,发起服务器的消费请求
     *
     * @param purchase 已购买的商品的信息对象
     * @param listener 消费完成后的回调接口
     * @throws IabAsyncInProgressException 已存在的异步调用未结束时抛出此异常
     */
    public void consumeAsync(final Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // purchase must be non-null. The slot is claimed until the consume response arrives.
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        logDebug("consumeAsync() purchase:" + purchase.getProducts().get(0));
        mbillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String s) {
                logDebug("consumeAsync() result: " + result);
                // The slot is released and the purchase is erased from the inventory by its first
                // product ID before the response code is looked at, so a failed consume is removed
                // as well.
                flagEndAsync();
                mInventory.erasePurchase(purchase.getProducts().get(0));
                // The slot and inventory are still updated after dispose; only the listener call
                // is skipped.
                if (!mDisposed && listener != null) {
                    listener.onConsumeFinished(purchase, new IabResult(result.getResponseCode(), result.getDebugMessage()));
                }
            }
        });
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException(
                    "IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Allows one operation at a time. A second call throws IabAsyncInProgressException naming the
     * running operation, and leaves that operation's state untouched.
     */
    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation ("
                        + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
            logDebug("Starting async operation: " + operation);
        }
    }

    /**
     * Calling this while nothing is running just clears state that is already clear.
     */
    void flagEndAsync() {
        synchronized (mAsyncInProgressLock) {
            logDebug("Ending async operation: " + mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;

            // dispose re-enters this same lock, which Java allows. mAsyncInProgress was just
            // cleared, so its check passes.
            if (mDisposeAfterAsync) {
                try {
                    dispose();
                } catch (IabAsyncInProgressException e) {
                }
            }
        }
    }

    /**
     * Looks up details for the given skus of one product type and calls callback exactly once on
     * every path, sometimes before this method returns. It returns 0 on every path.
     */
    int querySkuDetails(final String productType, List<String> moreSkus, final ActionCallback callback) {
        logDebug("Querying SKU details.");
        // Removes duplicates while keeping first-seen order: ["a","b","a"] becomes ["a","b"].
        ArrayList<String> skuList = new ArrayList<String>();
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With no skus, or no client, the callback runs right away and nothing is queried.
        if (skuList.size() == 0) {
            logError("querySkuDetails: nothing to do because there are no SKUs.");
            callback.run();
            return 0;
        }

        if (mbillingClient == null) {
            logError("querySkuDetails billingClient is null error");
            callback.run();
            return 0;
        }

        // Splits the list into packs of 100. For example, 250 skus gives nThread 2 and threadExt
        // 50, so the packs cover indices 0–99, 100–199 and 200–249.
        int nThread = skuList.size() / 100;
        int threadExt = skuList.size() % 100;

        ArrayList<List<String>> skuPackList = new ArrayList<List<String>>();

        for (int i = 0; i < nThread; i++) {
            ArrayList<String> pack = new ArrayList<String>();
            int begin = i * 100;
            int end = begin + 100;
            for (String sku : skuList.subList(begin, end)) {
                pack.add(sku);
            }
            skuPackList.add(pack);
        }
        if (threadExt != 0) {
            ArrayList<String> pack = new ArrayList<String>();
            int begin = nThread * 100;
            int end = begin + threadExt;
            for (String sku : skuList.subList(begin, end)) {
                pack.add(sku);
            }
            skuPackList.add(pack);
        }

        logDebug("querySkuDetails packs len:" + skuPackList.size());
        if (skuPackList.size() == 0) {
            callback.run();
            return 0;
        }

        // Builds one Product entry per sku, all with the same productType.
        List productList = new ArrayList<QueryProductDetailsParams.Product>();

        for (String skuId : skuList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType(productType)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(ImmutableList.copyOf(productList))
                        .build();

        // The response arrives asynchronously. On OK, each fetched detail is added to mInventory
        // and each unfetched product is only logged.
        mbillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                logDebug("querySkuDetails getResponseCode:" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                        logDebug("querySkuDetails Success:" + productDetails.toString());
                        mInventory.addSkuDetails(productDetails);
                    }
                    for (UnfetchedProduct unfetchedProduct : queryProductDetailsResult.getUnfetchedProductList()) {
                        logDebug("querySkuDetails Fail:" + unfetchedProduct.toString());
                    }
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    // A non-OK response adds nothing, and the callback still runs so the calling
                    // chain moves on.
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        });
        return 0;

    }

    /**
     * Writes only when mDebugLog is on; logError and logWarn always write.
     */
    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    void logError(String msg) {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }

    void logWarn(String msg) {
        Log.w(mDebugTag, "In-app billing warning: " + msg);
    }

    /**
     * Thrown by flagStartAsync and dispose while another operation holds the async slot.
     */
    @SuppressWarnings("serial")
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Callback for when a pay procedure is finished. */
    public interface OnIabPurchaseFinishedListener {
        /**
         *
         * @param result  pur 返回结果
         * @param info  已购买的商品信息
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * 消费完成后的回调接口
     *
     */
    public static interface OnConsumeFinishedListener {
        /**
         * Called to notify that an in-app purchase was consumed within the Google Store.
         * @param purchase The purchase that was consumed.
         * @param result The result of the consumption operation.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Called to notify that setup is complete. */
    public interface OnIabSetupFinishedListener {
        /**
         *
         * @param result  setup 返回结果
         */
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Callback that notifies when a queryProductDetailsAsync finishes.
     */
    public interface ActionCallback {
        /**
         * Invoked once per querySkuDetails call, either synchronously or from the billing
         * response.
         */
        void run();
    }

    /**
     * Callback that notifies when a queryInventoryAsync finishes.
     */
    public interface QueryInventoryFinishedListener {
        /**
         * Called to notify that an inventory query operation completed.
         * @param result The result of the operation.
         * @param inv The inventory.
         */
        public void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

}
