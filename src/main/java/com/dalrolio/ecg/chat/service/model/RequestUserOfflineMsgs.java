package com.dalrolio.ecg.chat.service.model;

/**
 * Body of user_offline_messages_get: up to limit messages from timePoint on, in "asc" or "desc"
 * order.
 */
public class RequestUserOfflineMsgs {
    private String appId;
    private String userId;
    private String order;
    private int limit;
    private long timePoint;

    public RequestUserOfflineMsgs(String appId, String userId, String order, int limit, long timePoint) {
        this.appId = appId;
        this.userId = userId;
        this.order = order;
        this.limit = limit;
        this.timePoint = timePoint;
    }
}
