/*
 * Holds one signed triple. The time is read once, in the constructor, and signed with it, so every
 * request needs a new instance; reusing one resends the same time and sign.
 */
package com.dalrolio.chat.common.model;

import com.dalrolio.chat.common.helper.EncryptHelper;

/**
 * 接口签名：a=appId, t=time, s=sign，time 在构造时取当前毫秒
 */
public class SignInfo {
    private final String appId;
    private final long time;
    private final String sign;

    public SignInfo(String appId, String serverApiSecret) {
        this.appId = appId;
        this.time = System.currentTimeMillis();
        this.sign = EncryptHelper.sign(appId, time, serverApiSecret);
    }

    public String getAppId() {
        return appId;
    }

    public long getTime() {
        return time;
    }

    public String getSign() {
        return sign;
    }
}
