/*
 * Receives calls from Unity with JSON string arguments and maps each one onto the EPPay singleton.
 * Each entry point parses its argument into an EPPay builder or list and passes one of the
 * callbacks inherited from UnityMessage, so results return to Unity as messages rather than return
 * values. isSupportCustomTabs is the exception and answers synchronously. EPPay creates its API
 * object only in init, so initNativeSDK must succeed before localizedProducts or pay.
 */
package com.dalrolio.sdk.unified.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.sdk.unified.cashier.EPPay;
import com.dalrolio.sdk.unified.cashier.EPPayConfig;
import com.dalrolio.sdk.unified.cashier.EPPayParams;
import com.dalrolio.sdk.unified.utils.EPJson;
import com.dalrolio.sdk.unified.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityBridge extends UnityMessage {

    private final static String TAG = UnityBridge.class.getSimpleName();
    /**
     * Captured once in the constructor. If Unity's current activity changes later, this field
     * still refers to the earlier one.
     */
    private final Activity mActivity;

    public UnityBridge() {
        mActivity = UnityPlayer.currentActivity;
    }

    public void initNativeSDK(String config) {
        Log.d(TAG, "Call initNativeSDK. config=" + config);
        EPPayConfig.Builder builder = EPPayConfig.newBuilder();
        try {
            // If parsing fails partway, the builder keeps only the fields set so far and is still
            // built and passed to init. A missing gameId, channel or pkgId then comes back through
            // initCallback as a PARAMETER_ERROR.
            JSONObject jsonObject = EPJson.toJSONObject(config);
            builder.setGameId(EPJson.optInt(jsonObject, "gameId"));
            builder.setChannel(EPJson.optString(jsonObject, "channel"));
            builder.setPkgId(EPJson.optString(jsonObject,"pkgId"));
            builder.setEnv(EPJson.optInt(jsonObject, "env"));
        } catch (Exception e) {
            Log.d(TAG, "Call initNativeSDK. Exception:" + e);
        }
        EPPay.getInstance().init(mActivity, builder.build(), initCallback);
    }

    public void localizedProducts(String productIds) {
        Log.d(TAG, "Call getProductDetails() method productIds=" + productIds);
        List<String> productIdList = new ArrayList<>();
        try {
            // A null or empty string sends an empty list on to localizedProducts.
            if (!TextUtils.isEmpty(productIds)) {
                JSONArray jsonArray = EPJson.toJSONArray(productIds);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every element must be a JSON string. A number raises ClassCastException,
                    // which is caught, and only the ids read before it are passed on. For example,
                    // ["a",1,"b"] becomes ["a"].
                    String putProductId = (String) jsonArray.get(i);
                    productIdList.add(putProductId);
                }
            }
        } catch (JSONException | ClassCastException e) {
            Log.d(TAG, "Call initNativeSDK. Exception:" + e);
        }
        EPPay.getInstance().localizedProducts(productIdList, localizedProductsCallback);
    }

    public void pay(String payParams) {
        Log.d(TAG, "pay=" + payParams);
        EPPayParams.Builder buidler = EPPayParams.newBuilder();
        try {
            // Numeric fields use plain optInt and optLong, so absent values become 0. An openMode
            // of 0 later falls through to the WebView branch in EPPay.pay.
            JSONObject jsonObject = new JSONObject(payParams);
            buidler.setPayWay(jsonObject.optInt("payWay"));
            buidler.setUserId(jsonObject.optLong("userId"));
            buidler.setPlayerId(EPJson.optString(jsonObject, "playerId"));
            buidler.setServerId(EPJson.optString(jsonObject, "serverId"));
            buidler.setRegion(EPJson.optString(jsonObject, "region"));
            buidler.setProductId(EPJson.optString(jsonObject, "productId"));
            buidler.setProductName(EPJson.optString(jsonObject, "productName"));
            buidler.setProductIcon(EPJson.optString(jsonObject, "productIcon"));
            buidler.setProductDesc(EPJson.optString(jsonObject, "productDesc"));
            buidler.setLanguage(EPJson.optString(jsonObject, "language"));
            buidler.setPayload(EPJson.optString(jsonObject, "payload"));
            buidler.setNotifyUrl(EPJson.optString(jsonObject, "notifyUrl"));
            buidler.setNotifyUrlKey(EPJson.optString(jsonObject, "notifyUrlKey"));
            buidler.setOpenMode(jsonObject.optInt("openMode"));
        } catch (JSONException e) {
            Logger.e("", e);
        }
        EPPay.getInstance().pay(mActivity, buidler.build(), payCallback, payEventCallback);
    }

    public boolean isSupportCustomTabs() {
        return EPPay.getInstance().isSupportCustomTabs(mActivity);
    }

    /**
     * Google支付是否可用
     */
    public void isGooglePayAvailable() {
        // The answer arrives asynchronously through supportGooglePayCallback, as "1" or "0".
        EPPay.getInstance().isGooglePayAvailable(mActivity, supportGooglePayCallback);
    }
}
