/*
 * Carries the seven fields of a moderator mute request, each set once by the constructor in
 * parameter order and stored as given without any checks; appId is the only field with a getter.
 */
package com.dalrolio.ecg.chat.model.user;

/**
 * Body of ban_by_mod: a moderator mutes the sender of a message for muteTime.
 */
public class MuteParam {
    private String appId;
    private String deviceId;
    private long muteTime;
    private String reason;
    private String content;
    private String userId;
    private long sendServerTime;

    public MuteParam(String appId, String deviceId, long muteTime, String reason, String content, String userId, long sendServerTime) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.muteTime = muteTime;
        this.reason = reason;
        this.content = content;
        this.userId = userId;
        this.sendServerTime = sendServerTime;
    }

    public String getAppId() {
        return appId;
    }
}
