/*
 * Serializable record of an order created for a payment. EPPay stores the decorated pay URL on it,
 * and the lifecycle passes it to the event and result callbacks. Most string getters return "" in
 * place of null, and getProductName falls back to a fixed label. productId, payUrl, baseAmount,
 * baseCurrency and notifyUrlKey are returned as stored. toString and toJson read the fields
 * directly, so neither shows these getter defaults.
 */
package com.dalrolio.sdk.unified.cashier;

import android.text.TextUtils;

import com.dalrolio.sdk.unified.utils.EPJson;

import java.io.Serializable;

import org.json.JSONObject;

public class EPOrder  implements Serializable {
    /**
     * 支付渠道.10表示默认支付渠道
     */
    private int payChannel = 10;
    private String productId;
    private String productName;
    private String payUrl;
    private String orderId;
    private String payload;
    private String userId;
    private String playerId;
    private String serverId;
    private String baseAmount;
    private String baseCurrency;
    private String channel;
    private String pkgId;
    private String notifyUrl;
    private String notifyUrlKey;
    private String gameId;

    /**
     * EPPay overwrites this with the URL that has its extra query parameters appended, and the
     * opening activities read that version.
     */
    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        // A null or empty name yields a fixed default label. toJson still writes the raw field, so
        // the JSON can differ from this getter.
        return !TextUtils.isEmpty(productName) ? productName : "游戏货币";
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderId() {
        // The empty-string default spares callers a null check. An explicitly set empty string is
        // returned unchanged.
        return orderId == null ? "" : orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayload() {
        return payload == null ? "" : payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayerId() {
        return playerId == null ? "" : playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getServerId() {
        return serverId == null ? "" : serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getBaseAmount() {
        // Returned as stored, so this can be null, unlike most of the neighbouring string getters.
        return baseAmount;
    }

    public void setBaseAmount(String baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public String getChannel() {
        return channel == null ? "" : channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPkgId() {
        return pkgId == null ? "" : pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getNotifyUrl() {
        return notifyUrl == null ? "" : notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getGameId() {
        return gameId == null ? "" : gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getNotifyUrlKey() {
        // Returned as stored. toJson also leaves this field out, so only toString shows it.
        return notifyUrlKey;
    }

    public void setNotifyUrlKey(String notifyUrlKey) {
        this.notifyUrlKey = notifyUrlKey;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset values appear as null and productName appears without
        // its fallback label.
        return "EPOrder{" +
                "payChannel=" + payChannel +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", payUrl='" + payUrl + '\'' +
                ", orderId='" + orderId + '\'' +
                ", payload='" + payload + '\'' +
                ", userId='" + userId + '\'' +
                ", playerId='" + playerId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", baseAmount='" + baseAmount + '\'' +
                ", baseCurrency='" + baseCurrency + '\'' +
                ", channel='" + channel + '\'' +
                ", pkgId='" + pkgId + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", notifyUrlKey='" + notifyUrlKey + '\'' +
                ", gameId='" + gameId + '\'' +
                '}';
    }

    /**
     * Writes fifteen of the sixteen fields, leaving out notifyUrlKey. Values are read from the
     * fields, so the "" defaults and the product-name label do not appear here.
     */
    public JSONObject toJson() {
        JSONObject jsonParams = new JSONObject();
        EPJson.put(jsonParams, "payChannel", payChannel);
        EPJson.put(jsonParams, "productId", productId);
        EPJson.put(jsonParams, "productName", productName);
        EPJson.put(jsonParams, "payUrl", payUrl);
        EPJson.put(jsonParams, "orderId", orderId);
        EPJson.put(jsonParams, "payload", payload);
        EPJson.put(jsonParams, "userId", userId);
        EPJson.put(jsonParams, "playerId", playerId);
        EPJson.put(jsonParams, "serverId", serverId);
        EPJson.put(jsonParams, "baseAmount", baseAmount);
        EPJson.put(jsonParams, "baseCurrency", baseCurrency);
        EPJson.put(jsonParams, "channel", channel);
        EPJson.put(jsonParams, "pkgId", pkgId);
        EPJson.put(jsonParams, "notifyUrl", notifyUrl);
        EPJson.put(jsonParams, "gameId", gameId);
        return jsonParams;
    }
}
