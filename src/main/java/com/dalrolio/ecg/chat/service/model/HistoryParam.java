/*
 * Request parameters for fetching history since lastTime, signed from the creation time, app id
 * and user id. time is set only in the constructor and has no setter, so getSign always receives
 * the same inputs for a given object.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;

/**
 * HTTP请求参数信息
 */
public class HistoryParam extends BaseUserInfo {

    private long lastTime; // 最后一次更新的时间
    private long time;

    public HistoryParam(String appId, String userId, long lastTime) {
        super(appId, userId);
        this.time = System.currentTimeMillis();
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getTime() {
        return time;
    }

    public String getSign() {
        return EncryptHelper.stringTimeMD5(Long.toString(time), getAppId(), getUserId());
    }
}
