/*
 * Bundles several per-channel history queries for one user into one request. It adds a creation
 * timestamp, a special flag, and an MD5-based signature computed by EncryptHelper from that
 * timestamp, the app id and the user id.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;

import java.util.ArrayList;
import java.util.List;

public class BatchHistoryMsgRequestParam extends BaseUserInfo {
    /**
     * The constructor assigns the caller's list as is, without copying. Later changes to that list
     * show up here, and passing null leaves this field null.
     */
    List<SingleHistoryMsgRequestParam> params = new ArrayList<>();

    private long time;

    private boolean isSpecial;

    public BatchHistoryMsgRequestParam(String appId, String userId, List<SingleHistoryMsgRequestParam> params) {
        super(appId, userId);
        this.params = params;
        // Stamped at construction. getSign reads this field on every call, so calling setTime
        // afterwards changes the signature as well.
        this.time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<SingleHistoryMsgRequestParam> getParams() {
        return params;
    }

    public String getSign() {
        return EncryptHelper.stringTimeMD5(Long.toString(time), getAppId(), getUserId());
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    @Override
    public String toString() {
        return "BatchHistoryMsgRequestParam{" +
                "params=" + params +
                ", time=" + time +
                ", isSpecial=" + isSpecial +
                '}';
    }
}
