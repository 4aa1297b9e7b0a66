/*
 * Deprecated payload shaped like ReportUserInfo. It pairs the acting user from BaseUserInfo with a
 * shielded user id that Gson writes as targetUserId.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.google.gson.annotations.SerializedName;

/**废弃*/
@Deprecated
public class ShieldInfo extends BaseUserInfo {
    @SerializedName("targetUserId")
    private String shieldUserId;

    public ShieldInfo(String appId, String userId, String shieldUserId) {
        super(appId, userId);
        this.shieldUserId = shieldUserId;
    }

    public String getShieldUserId() {
        return shieldUserId;
    }

    public void setShieldUserId(String shieldUserId) {
        this.shieldUserId = shieldUserId;
    }
}
