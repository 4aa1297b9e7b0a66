/*
 * Builds the two payment-console requests, product details and order creation, and hands each to
 * the inherited sendRequest with a response handler from EPPayAssistant. The constructor must run
 * first, since it stores the config every request reads and sets the static environment and region
 * EPPaymentUrls uses to resolve endpoints. For an order, a local EPOrder built from the same
 * inputs as the request is completed by the handler once the server replies.
 */
package com.dalrolio.sdk.unified.cashier.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.dalrolio.sdk.unified.EPCallback;
import com.dalrolio.sdk.unified.cashier.EPOrder;
import com.dalrolio.sdk.unified.cashier.EPPayConfig;
import com.dalrolio.sdk.unified.cashier.EPPayParams;
import com.dalrolio.sdk.unified.cashier.EPProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EPPayApi extends EPPayAssistant {

    /**
     * Because EPPaymentUrls.init writes static fields, the env and region of the most recently
     * constructed instance apply to every instance.
     */
    public EPPayApi(EPPayConfig config) {
        mPayConfig = config;
        EPPaymentUrls.init(mPayConfig.getEnv(), mPayConfig.isCNRegion());
    }

    /**
     * Sends the game, channel and package ids from the config with the requested product id list
     * and a fixed payChannel value; the parsed product list or the failure code and message reach
     * callback.
     */
    public void getProductDetails(List<String> productIds, EPCallback<List<EPProduct>> callback) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("gameId", mPayConfig.getGameId());
        params.put("channel", mPayConfig.getChannel());
        params.put("pkgId", mPayConfig.getPkgId());
        params.put("productList", productIds);
        params.put("payChannel", "elex");
        final String url = EPPaymentUrls.getUrl(EPPaymentUrls.PaymentMethod.GET_PRODUCT_DETAILS);
        sendRequest(url, params, handleGetProductDetailsCallback(callback));
    }

    /**
     * Request fields get the OS attributes merged in after conversion; the EPOrder is created
     * before sending so the response handler can add the server-assigned order id, amounts and pay
     * URL.
     */
    public void createPaymentOrder(EPPayParams params, String appScheme, EPCallback<EPOrder> callback) {
        Map<String, Object> mapParams = convertParamsToMap(params, appScheme);
        mapParams.putAll(getAppendAttrs());
        EPOrder order = getOrderObject(params);
        final String url = EPPaymentUrls.getUrl(EPPaymentUrls.PaymentMethod.CREATE_ORDER);
        sendRequest(url, mapParams, handleCreateOrderRequestCallback(order, callback));
    }

    private Map<String, Object> convertParamsToMap(EPPayParams params, String appScheme) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("gameId", mPayConfig.getGameId());                             // 游戏ID
        map.put("userId", params.getUserId());                                 // 用户ID
        map.put("playerId", params.getPlayerId());                             // 角色ID
        map.put("serverId", params.getServerId());                             // 服务器ID
        map.put("channel", mPayConfig.getChannel());                           // 渠道
        map.put("pkgId", mPayConfig.getPkgId());                               // 渠道包ID
        map.put("productId", params.getProductId());                           // 商品key
        map.put("productName", params.getProductName());                       // 商品名称
        map.put("productIcon", params.getProductIcon());                       // 商品ICON路径
        map.put("productDesc", params.getProductDesc());                       // 商品描述
        map.put("payload", params.getPayload());                               // 透传字段
        map.put("returnUrl", "cashier://" + appScheme + "/pay/callback");      // 支付结果返回地址
        map.put("notifyUrl", params.getNotifyUrl());                           // 通知游戏服地址
        map.put("notifyUrlKey", params.getNotifyUrlKey());                     // 通知游戏服签名加密密钥
        map.put("openMode", params.getOpenModeStr());

        map.put("payChannel", "elex");                       // 支付渠道
        // payWay, region and language are optional: payWay is added only when above zero, the
        // other two only when non-empty, so absent values never reach the request.
        if (params.getPayWay() > 0) {
            map.put("payWay", params.getPayWay());           // 支付方式
        }
        if (!TextUtils.isEmpty(params.getRegion())) {
            map.put("region", params.getRegion());
        }
        if (!TextUtils.isEmpty(params.getLanguage())) {
            map.put("language", params.getLanguage());
        }
        return map;
    }

    /**
     * The order copies the caller's pay channel from params, independent of the fixed payChannel
     * sent in the request map; user and game ids are stored as strings via String.valueOf.
     */
    public EPOrder getOrderObject(EPPayParams params) {
        EPOrder order = new EPOrder();
        order.setPayChannel(params.getPayChannel());
        order.setProductId(params.getProductId());
        order.setProductName(params.getProductName());
        order.setPayload(params.getPayload());
        order.setNotifyUrl(params.getNotifyUrl());
        order.setNotifyUrlKey(params.getNotifyUrlKey());
        order.setUserId(String.valueOf(params.getUserId()));
        order.setPlayerId(params.getPlayerId());
        order.setServerId(params.getServerId());
        order.setGameId(String.valueOf(mPayConfig.getGameId()));
        order.setChannel(mPayConfig.getChannel());
        order.setPkgId(mPayConfig.getPkgId());
        return order;
    }

    /**
     * Sized for its two entries; createPaymentOrder merges these after the converted params, and
     * neither key appears in that map, so nothing is overwritten.
     */
    private Map<String, Object> getAppendAttrs() {
        final Map<String, Object> params = new HashMap<>(2);
        params.put("os", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        return params;
    }

}
