package com.dalrolio.ecg.chat.model.user;

/**
 * Body of user_notification_setting: the game's push switch JSON for the user.
 */
public class UpdateSetUserSwitchParam {
    private String data;
    private String appId;
    private String userId;

    public UpdateSetUserSwitchParam(String data, String appId, String userId) {
        this.data = data;
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }
}
