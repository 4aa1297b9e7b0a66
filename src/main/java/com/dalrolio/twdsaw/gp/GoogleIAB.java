/*
 * Bridges a Unity game to in-app billing through IabHelper, keeping all state in static fields and
 * reporting results to the PlatformFacade object with UnitySendMessage. StartPayService stores the
 * SKU lists and calls CheckHelper, which starts asynchronous setup. The setup listener queries the
 * inventory, and the inventory listener caches it, tells Unity prices are ready, then marks setup
 * done and replays any parked order. Pay and PaySubscription launch a purchase at once when setup
 * is done, or park a single Order until it is. Purchase results become success, cancel or failure
 * messages, and the price getters read the cached inventory.
 */
package com.dalrolio.twdsaw.gp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dalrolio.android.iab.util.IabHelper;
import com.dalrolio.android.iab.util.IabResult;
import com.dalrolio.android.iab.util.Inventory;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIAB {
	private static final String TAG = "GoogleIAB";

	private static Context mContext = null;
	/**
	 * At most one order waits for setup; a new request overwrites it instead of queueing a second,
	 * and the inventory listener replays and clears it.
	 */
	private static Order mPendingOrder = null;
	/**
	 * Product id to launch time in milliseconds; GetCurrentProcessingSku treats entries younger
	 * than 60000 ms as still in progress.
	 */
	public static Map<String, Long> mProcessingSkus = new HashMap<String, Long>();
	/**
	 * Product id to the game's order id, read back by the purchase listener for the success
	 * payload; a second launch of the same product replaces the earlier entry.
	 */
	public static Map<String, String> mProcessingOrders = new HashMap<String, String>();
	private static IabHelper mHelper = null;
	private static Inventory mInventory = null;
	private static boolean mDebug = false;
	/**
	 * Set only after the first successful inventory query; CheckHelper returns it, so purchases
	 * launch directly only once it is true.
	 */
	private static boolean mSetupDone = false;
	private static boolean mQuerySkusDetails = false;
	/**
	 * Together with mForceRefreshInventory this makes the inventory listener process the first
	 * result, and later ones only when a refresh was forced.
	 */
	private static boolean mQuerySkusDone = false;
	private static boolean mForceRefreshInventory = false;
	private static List<String> mItemSkus = null;
	private static List<String> mSubsSkus = null;

	public static void Init(Context context) {
		mContext = context;
	}

	private static ProgressDialog mAutoLoginWaitingDlg = null;

	public static void StartWaiting() {
	}

	public static void StopWaiting() {
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
											 Inventory inventory) {
			// The helper may have been disposed while the query ran, so late callbacks are
			// ignored.
			if (mHelper == null) {
				return;
			}
			if (result.isFailure()) {
				// A failure during initial setup drops the helper so the next CheckHelper builds a
				// new one; a failure on a later refresh keeps the working helper.
				if(!mSetupDone){
					CleanPendingOrder();
					mHelper.disposeWhenFinished();
					mHelper = null;
				}
				Complain("Failed to query inventory: " + result);
				return;
			}
			// Example: the first query sets mQuerySkusDone, so a second callback is skipped unless
			// QueryProductsPrice set mForceRefreshInventory, which is reset here.
			if (!mQuerySkusDone || mForceRefreshInventory) {
				mQuerySkusDone = true;
				mForceRefreshInventory = false;
				
				mInventory = inventory;

				List<String> mAllSkus = mInventory.GetAllSkus();
				for (String sku : mAllSkus) {
					ProductDetails skuDetails = inventory.getSkuDetails(sku);
					if (null != skuDetails) {
						Log.d(TAG, "sku:" + sku + " "
								+ skuDetails.toString());
					}
				}
				List<String> skus = inventory.getAllOwnedSkus();
				for (String sku : skus) {
					Purchase p = inventory.getPurchase(sku);
					if(p!= null) {
						Log.d(TAG, "own Purchase:" + sku + " " + p.toString());
					}
				}

				// notify unity to request google products price
				UnityPlayer.UnitySendMessage("PlatformFacade",
						"OnQueryProductsDone", "");
			}

			// Setup counts as done only here, after the inventory is cached. The order is cleared
			// before replay because Pay would otherwise see it, overwrite it and return without
			// launching.
			if (!mSetupDone) {
				mSetupDone = true;
				if(null != mPendingOrder)
				{
					Order order = mPendingOrder;
					mPendingOrder = null;
					if (order.isSubscription)
					{
						PaySubscription(order.productId,order.orderId,order.accountId, order.playerId);
					}
					else
					{
						Pay(order.productId,order.orderId,order.accountId, order.playerId);
					}
				}
			}
		}
	};

	/**
	 * StopWaiting is called only when an order was actually waiting.
	 */
	static void CleanPendingOrder() {
		if(mPendingOrder != null) {
			mPendingOrder = null;
			StopWaiting();
		}
	}

	// Callback for when a purchase is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			StopWaiting();
			if(mHelper == null) {
				return;
			}
			String orderId = "";
			try {
				if (purchase != null) {
					if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
						orderId = "";
					}else {
						orderId = mProcessingOrders.remove(purchase.getProducts().get(0));
					}

					mProcessingSkus.remove(purchase.getProducts().get(0));
				}
				else {
					// With no purchase there is no product to match, so every in-progress marker
					// is dropped.
					mProcessingSkus.clear();
				}
			}catch (Exception exception){

				// Errors here, such as an empty product list, are only logged so the result is
				// still reported to Unity.
				exception.printStackTrace();
			}


			// A null result or response -2 is sent as unsupported, with the result appended as
			// text.
			if (result == null || result.getResponse() == -2) {
				UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayFailed",
						"twd_google_not_supported "+result);
			} else if (result.isFailure()) {
				//Tell unity to cancel current payment
				if(result.getResponse() == 1
						|| result.getResponse() == -1005) {
					// Responses 1 and -1005 go to Unity as a cancel carrying the code, -1002 is
					// also sent as a cancel, and any other failure becomes OnPayFailed.
					UnityPlayer
							.UnitySendMessage("PlatformFacade", "OnPayCancel", "" + result.getResponse());
				}else if( result.getResponse() == -1002){
					UnityPlayer
							.UnitySendMessage("PlatformFacade", "OnPayCancel", "-1002");
				}else {
					NotifyUnityOnPayFailed("Error purchasing: " + result);
				}
				return;
			}else if( null != purchase && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ){
				// A pending purchase sends no message to Unity.
				return;
			}
			else  {
				// A JSONException stops filling later keys, but the keys already put are still
				// sent as OnPaySuccess.
				JSONObject params = new JSONObject();
				try {
					params.put("content", purchase.getOriginalJson());
					AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
					params.put("orderId", orderId != null ? orderId : accountIdentifiers.getObfuscatedAccountId());
					params.put("roleId", accountIdentifiers.getObfuscatedProfileId());
					params.put("sign", purchase.getSignature());
					ProductDetails productDetails = mInventory.getSkuDetails(purchase.getProducts().get(0));
					params.put("itemType", productDetails);
					params.put("googleOrderId", purchase.getOrderId());
					params.put("sku",purchase.getProducts().get(0));
					params.put("isAutoReplenishment","0");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				UnityPlayer.UnitySendMessage("PlatformFacade", "OnPaySuccess",
						params.toString());

			}
		}
	};
	// Callback that notifies when a consumption operation finishes.
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper == null) {
				return;
			}
			// A failed consume disposes the helper and clears mSetupDone, so the next purchase or
			// query reruns full setup through CheckHelper.
			if (result.isFailure()) {
				mSetupDone = false;
				mHelper.disposeWhenFinished();
				mHelper = null;
			}
		}
	};

	private static void Complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayError", message);
	}

	private static void NotifyUnityOnPayFailed(String msg) {
		UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayFailed", msg);
	}

	/**
	 * Returns true only when a helper with a live billing client has finished setup; otherwise it
	 * builds a helper, starts asynchronous setup and returns false, so callers must wait for the
	 * inventory listener.
	 */
	private static boolean CheckHelper() {
		
		if (mHelper != null) {
			// A helper that lost its billing client is discarded and rebuilt below.
			if(null == mHelper.getBillingClient())
			{
				mHelper.disposeWhenFinished();
				mHelper = null;
			}
			else return mSetupDone;
		}

		mHelper = new IabHelper(mContext);
		mHelper.enableDebugLogging(mDebug);

		mHelper.setPurchaseListener(mPurchaseFinishedListener);

		// Setup uses MainActivity's current activity while purchases cast mContext, so Init must
		// be given an Activity.
		mHelper.startSetup(MainActivity.GetCurrentActivity(),
				new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						// On failure the parked order is dropped and the helper released before
						// Unity is told.
						if (!result.isSuccess()) {
							CleanPendingOrder();
							// Oh noes, there was a problem.
							mHelper.disposeWhenFinished();
							mHelper = null;
							Complain("Problem setting up in-app billing: " + result);
							return;
						}

						// Have we been disposed of in the meantime? If so,
						// quit.
						if (mHelper == null) {
							return;
						}

						try {
							// Details are requested on a forced refresh, or when StartPayService
							// asked for them and they have not been fetched yet.
							mHelper.queryInventoryAsync(mForceRefreshInventory || (mQuerySkusDetails && !mQuerySkusDone ), mItemSkus, mSubsSkus, mGotInventoryListener);

						} catch (Exception e) {
							Complain("Error querying inventory:"
									+ e.getMessage());
						}
					}
				});
		return false;
	}

	public static void Pay(final String productId, final String orderId,
						   final String accountId, final String playerId) {
		
		// While an order waits for setup, a new request replaces it.
		if (mPendingOrder != null) {
			mPendingOrder.productId = productId;
			mPendingOrder.orderId = orderId;
			mPendingOrder.accountId = accountId;
			mPendingOrder.playerId = playerId;
			mPendingOrder.isSubscription = false;
			return;
		}
		StartWaiting();
		// When setup is still running the order is parked for the inventory listener to replay.
		if(!CheckHelper()) {
			// A set-up that failed at once has told the game already and dropped the helper.
			if (mHelper == null) return;

			mPendingOrder = new Order();
			mPendingOrder.productId = productId;
			mPendingOrder.orderId = orderId;
			mPendingOrder.accountId = accountId;
			mPendingOrder.playerId = playerId;
			mPendingOrder.isSubscription = false;
			return ;
		}

		try {
			// Markers are recorded before launching so the purchase listener can find the order id
			// by product id.
			mProcessingSkus.put(productId, System.currentTimeMillis());
			mProcessingOrders.put(productId, orderId);
			mHelper.launchPurchaseFlow((Activity) mContext, productId,
					orderId, accountId, playerId, "inapp");
		} catch (Exception e) {
			mPendingOrder = null;
			NotifyUnityOnPayFailed("Error launching purchase flow."
					+ e.getMessage());
			StopWaiting();
		}

	}

	/**
	 * Same flow as Pay with the subscription type, and a parked order marked isSubscription so
	 * replay returns here.
	 */
	public static void PaySubscription(final String productId, final String orderId,
			final String accountId, final String playerId) {
		if (mPendingOrder != null) {
			mPendingOrder.productId = productId;
			mPendingOrder.orderId = orderId;
			mPendingOrder.accountId = accountId;
			mPendingOrder.playerId = playerId;
			mPendingOrder.isSubscription = true;
			return;
		}
		StartWaiting();
		if(!CheckHelper()) {
			// A set-up that failed at once has told the game already and dropped the helper.
			if (mHelper == null) return;

			mPendingOrder = new Order();
			mPendingOrder.productId = productId;
			mPendingOrder.orderId = orderId;
			mPendingOrder.accountId = accountId;
			mPendingOrder.playerId = playerId;
			mPendingOrder.isSubscription = true;
			return ;
		}
		try {
			mProcessingSkus.put(productId, System.currentTimeMillis());
			mProcessingOrders.put(productId, orderId);
			mHelper.launchPurchaseFlow((Activity) mContext, productId,
					orderId, accountId, playerId, "subs");
		} catch (Exception e) {
			mPendingOrder = null;
			NotifyUnityOnPayFailed("Error launching purchase flow. :"+e.getMessage());
			StopWaiting();
		}

	}
	
	/**
	 * Ids are split on commas as given, without trimming: "a, b" yields "a" and " b". A null
	 * argument keeps the previously stored list.
	 */
	public static void StartPayService(boolean bQuerySkusDetails,
			String itemSkuIds, String SubsSkuIds, boolean bDebug) {
		mDebug = bDebug;
		mQuerySkusDetails = bQuerySkusDetails;
		if (null != itemSkuIds) {
			String[] ItemIdsSplits = itemSkuIds.split(",");
			if (null != ItemIdsSplits && ItemIdsSplits.length != 0) {
				mItemSkus = new ArrayList<String>(ItemIdsSplits.length);
				for (String ItemId : ItemIdsSplits) {
					mItemSkus.add(ItemId);
				}
			}
		}
		
		if (null != SubsSkuIds) {
			String[] SubsIdsSplits = SubsSkuIds.split(",");
			if (null != SubsIdsSplits && SubsIdsSplits.length != 0) {
				mSubsSkus = new ArrayList<String>(SubsIdsSplits.length);
				for (String SubId : SubsIdsSplits) {
					mSubsSkus.add(SubId);
				}
			}
		}
		// The result is ignored; setup continues asynchronously and the inventory listener reports
		// to Unity.
		CheckHelper();
	}

	/**
	 * Teardown runs on the UI thread; with mHelper and mSetupDone cleared, the next call rebuilds
	 * the helper from scratch.
	 */
	public static void StopPayService() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				mSetupDone = false;
				CleanPendingOrder();
				if (mHelper != null) {
					mHelper.disposeWhenFinished();
					mHelper = null;
				}
			}
		});
	}

	/**
	 * Returns an empty string without inventory or details; one-time products use their single
	 * offer price, subscriptions the first pricing phase of the first offer.
	 */
	public static String GetProductPrice(String productId) {
		String price = "";
		if (null != mInventory && mInventory.hasDetails(productId)) {
			ProductDetails details = mInventory.getSkuDetails(productId);
			if (details.getProductType().equals(BillingClient.ProductType.INAPP )) {
				price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
			} else {
				if(details.getSubscriptionOfferDetails().size() > 0)
				{
					ProductDetails.PricingPhases pricingPhases = details.getSubscriptionOfferDetails().get(0).getPricingPhases();
					if(pricingPhases != null && pricingPhases.getPricingPhaseList() != null && pricingPhases.getPricingPhaseList().size() > 0) {
						price = pricingPhases.getPricingPhaseList().get(0).getFormattedPrice();
					}
				}

			}
		}
		return price;
	}


	/**
	 * get priceAmountMicros for Analytics log
	 * @param productId
	 * @return
	 */
	public static long GetPriceAmountMicros(String productId){
		// -1 means no price was found; amounts are in micro-units, so 990000 stands for 0.99 of
		// the currency.
		long priceAmountMicros = -1;
		if (null != mInventory && mInventory.hasDetails(productId)) {
			ProductDetails details = mInventory.getSkuDetails(productId);
			if (details.getProductType().equals(BillingClient.ProductType.INAPP )) {
				priceAmountMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
			} else {
				if(details.getSubscriptionOfferDetails().size() > 0)
				{
					ProductDetails.PricingPhases pricingPhases = details.getSubscriptionOfferDetails().get(0).getPricingPhases();
					if(pricingPhases != null && pricingPhases.getPricingPhaseList() != null && pricingPhases.getPricingPhaseList().size() > 0) {
						priceAmountMicros = pricingPhases.getPricingPhaseList().get(0).getPriceAmountMicros();
					}
				}

			}
		}
		return priceAmountMicros;
	}

	/**
	 *get CurrencyCode for Analytics log
	 * @param productId
	 * @return
	 */
	public static String GetProductPriceCurrencyCode(String productId){
		// Chooses the offer and phase the same way as GetProductPrice, returning an empty string
		// when none applies.
		String priceCurrencyCode = "";
		if (null != mInventory && mInventory.hasDetails(productId)) {
			ProductDetails details = mInventory.getSkuDetails(productId);
			if (details.getProductType().equals(BillingClient.ProductType.INAPP )) {
				priceCurrencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
			} else {
				if(details.getSubscriptionOfferDetails().size() > 0)
				{
					ProductDetails.PricingPhases pricingPhases = details.getSubscriptionOfferDetails().get(0).getPricingPhases();
					if(pricingPhases != null && pricingPhases.getPricingPhaseList() != null && pricingPhases.getPricingPhaseList().size() > 0) {
						priceCurrencyCode = pricingPhases.getPricingPhaseList().get(0).getPriceCurrencyCode();
					}
				}

			}
		}

		return priceCurrencyCode;
    }

	/**
	 * Returns the fixed string sku when the cached inventory holds a purchase for the product,
	 * otherwise an empty string.
	 */
	public static String GetCurrentPurchase(String productId) {
		if (null != mInventory && mInventory.hasPurchase(productId)) {
			return "sku";
		}
		return "";
	}
	
	/**
	 * Example: a purchase launched 30000 ms ago returns the id; at 90000 ms it returns the id only
	 * if the cached inventory shows that purchase as pending.
	 */
	public static String GetCurrentProcessingSku(String productId) {
		if (mProcessingSkus.containsKey(productId)) {
			long startTime = mProcessingSkus.get(productId);
			if(System.currentTimeMillis() - startTime < 60000){
				return productId;
			} else if(null != mInventory) {
				Purchase p = mInventory.getPurchase(productId);
				if(p == null) return "";
				if(p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
					return productId;
				}
			}
		}
		return "";
	}

	public static void QueryProductsPrice() {
		// The flag is set even before setup finishes so the setup query also fetches details; an
		// immediate query runs only when CheckHelper reports the helper ready.
		mForceRefreshInventory = true;
		if(CheckHelper()) {
			try {
				mHelper.queryInventoryAsync(true, mItemSkus, mSubsSkus, mGotInventoryListener);
			}
			catch(Exception e){
				Complain("Error querying inventory. "+e.getMessage());
			}
		}
	}

	/**
	 * Expects JSON with a sku key and consumes only one-time products; any parse or lookup error
	 * is sent to Unity as OnPayError.
	 */
	public static void consumePurchase(String extraData){
		try {
			JSONObject jsonObject = new JSONObject(extraData);
			String productId = jsonObject.getString("sku");
			Purchase p = mInventory.getPurchase(productId);
			if(null != p) {
				ProductDetails productDetails = mInventory.getSkuDetails(productId);
				if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP))
					mHelper.consumeAsync(p, mConsumeFinishedListener);
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON parse error" + e.getMessage());
			Complain("Error consume." + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void checkUnconsumedPurchase() {
		if(mInventory != null ) {
			List<String> ownedSkus = mInventory.getAllOwnedSkus();
			int ownedSkusCount = ownedSkus != null ? ownedSkus.size() : 0;
			if (ownedSkusCount > 0) {
				for (int i = 0; i < ownedSkusCount; i++) {
					Purchase p = mInventory.getPurchase(ownedSkus.get(i));
					ProductDetails productDetails = mInventory.getSkuDetails(p.getProducts().get(0));
					Log.d(TAG, "Purchase checkUnconsumedPurchase ownedSkus Id ==  " + ownedSkus.get(i) +
							"===purchase==== "+p.getOriginalJson());
					if (null != productDetails && productDetails.getProductType().equals(BillingClient.ProductType.INAPP )) {
						JSONObject params = new JSONObject();
						try {
							AccountIdentifiers accountIdentifiers = p.getAccountIdentifiers();
							params.put("content", p.getOriginalJson());
							Log.d(TAG, "Purchase checkUnconsumedPurchase successful content :" + p.getOriginalJson());
							params.put("orderId", accountIdentifiers.getObfuscatedAccountId());
							params.put("roleId", accountIdentifiers.getObfuscatedProfileId());
							params.put("sign", p.getSignature());
							params.put("itemType", "inapp");
							params.put("googleOrderId", p.getOrderId());
							params.put("sku", p.getProducts().get(0));
							params.put("isAutoReplenishment", "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage("PlatformFacade", "OnPaySuccess", params.toString());
					}
				}
			}
		}else{
			Log.d(TAG, "CheckUnconsumedPurchase failed, mInventory is null");
		}
	}
	
}
