/*
 * Defines the callbacks UnityBridge hands to EPPay. Each callback serializes its result with a
 * ConvertTools formatter and sends it through UnityPlayer.UnitySendMessage to one named game
 * object, using a method name that identifies the kind of result. The Unity object must define
 * methods with exactly these names.
 */
package com.dalrolio.sdk.unified.bridge;

import android.util.Log;

import com.dalrolio.sdk.unified.EPCallback;
import com.dalrolio.sdk.unified.EPSimpleCallback;
import com.dalrolio.sdk.unified.cashier.EPOrder;
import com.dalrolio.sdk.unified.cashier.EPPayEvent;
import com.dalrolio.sdk.unified.cashier.EPProduct;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class UnityMessage extends ConvertTools {
    private final static String TAG = UnityMessage.class.getSimpleName();

    /**
     * Unity 接收回调的对象名
     */
    protected static String gameObjectName = "EPCashierUnifiedSDK";

    private static final String INIT_CALLBACK = "InitCallback";
    private static final String LOCALIZED_PRODUCTS_CALLBACK = "LocalizedProductsCallback";
    private static final String PAY_CALLBACK = "PayCallback";
    private static final String PAY_EVENT_CALLBACK = "PayEventCallback";
    private static final String SUPPORT_GOOGLE_PAY_CALLBACK = "SupportGooglePayCallback";

    private static void sendMessageToUnity(String methodName, String callback) {
        Log.d(TAG, methodName + ": " + callback);
        UnityPlayer.UnitySendMessage(UnityMessage.gameObjectName, methodName, callback);
    }

    /**
     * The init result carries no data, so only its code and message are forwarded.
     */
    protected EPCallback<Object> initCallback = result -> sendMessageToUnity(
            INIT_CALLBACK, formatMessage(result.getCode(), result.getMessage()));

    protected EPCallback<List<EPProduct>> localizedProductsCallback = result ->
            sendMessageToUnity(LOCALIZED_PRODUCTS_CALLBACK, formatProducts(result).toString());

    protected EPCallback<EPOrder> payCallback = result ->
            sendMessageToUnity(PAY_CALLBACK, formatOrder(result));

    protected EPSimpleCallback<EPPayEvent> payEventCallback = result ->
            sendMessageToUnity(PAY_EVENT_CALLBACK, formatPayEvent(result));

    /**
     * UnitySendMessage accepts only strings, so the flag is encoded as "1" or "0". A null Boolean
     * would throw on unboxing.
     */
    protected EPSimpleCallback<Boolean> supportGooglePayCallback = result ->
            sendMessageToUnity(SUPPORT_GOOGLE_PAY_CALLBACK, result ? "1" : "0");
}
