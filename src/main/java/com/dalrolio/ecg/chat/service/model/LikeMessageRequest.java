/*
 * Request body identifying one message by its server UUID and channel, plus the user doing the
 * like or unlike. All fields are set only in the constructor; there are no setters.
 */
package com.dalrolio.ecg.chat.service.model;

/**
 * 消息点赞/取消点赞请求
 */
public class LikeMessageRequest {
    private String serverUUid;
    private int channelType;
    private String channelId;
    private String userId;

    public LikeMessageRequest(String serverUUid, int channelType, String channelId, String userId) {
        this.serverUUid = serverUUid;
        this.channelType = channelType;
        this.channelId = channelId;
        this.userId = userId;
    }

    public String getServerUUid() {
        return serverUUid;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUserId() {
        return userId;
    }
}
