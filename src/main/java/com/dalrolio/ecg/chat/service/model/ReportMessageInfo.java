package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.model.user.BaseUserInfo;

/**
 * Body of report_user_message: who reports which message of which user in which channel.
 */
public class ReportMessageInfo extends BaseUserInfo {
    private String target;
    private String messageId;
    private String channelId;
    private int channelType;

    public ReportMessageInfo(String appId, String userId, String target, String messageId, String channelId, int channelType) {
        super(appId, userId);
        this.target = target;
        this.messageId = messageId;
        this.channelId = channelId;
        this.channelType = channelType;
    }
}
