/*
 * Carries what a message recall needs: app id, message id, channel id and channel type. The
 * constructor sets all four, the fields are marked for Gson, and the class has no getters.
 */
package com.dalrolio.ecg.chat.core.model;

import com.google.gson.annotations.Expose;

/**
 * 消息撤回传递类
 */

public class RecallMessage {
    @Expose
    private String appId;
    @Expose
    private String messageId;
    @Expose
    private String channelId;
    @Expose
    private int channelType;

    public RecallMessage(String appId, String messageId, String channelId, int channelType) {
        this.appId = appId;
        this.messageId = messageId;
        this.channelId = channelId;
        this.channelType = channelType;
    }
}
