package com.dalrolio.ecg.chat.model.user;

/**
 * Base of the HTTP request bodies: the app and the user the request is made for.
 */
public class BaseUserInfo {
    private String appId;
    private String userId;

    public BaseUserInfo() {
    }

    public BaseUserInfo(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }
}
