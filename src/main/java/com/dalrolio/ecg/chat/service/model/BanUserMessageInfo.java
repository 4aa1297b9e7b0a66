/*
 * Request payload naming a user in an app together with a duration, inheriting app id and user id
 * from BaseUserInfo. The duration is stored as given, with no unit conversion or range check.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.model.user.BaseUserInfo;

public class BanUserMessageInfo extends BaseUserInfo {

    private long duration;

    public BanUserMessageInfo(String appId, String userId, long duration) {
        super(appId, userId);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
