/*
 * Request payload for reporting another user. The reporting user comes from BaseUserInfo, and the
 * reported user's id is written by Gson under the JSON key targetUserId.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.google.gson.annotations.SerializedName;

public class ReportUserInfo extends BaseUserInfo {
    /**
     * ShieldInfo uses the same JSON name, so the server receives the same key whichever of the two
     * classes is sent.
     */
    @SerializedName("targetUserId")
    private String reportUserId;

    public ReportUserInfo(String appId, String userId, String reportUserId) {
        super(appId, userId);
        this.reportUserId = reportUserId;
    }

    public String getReportUserId() {
        return reportUserId;
    }

    public void setReportUserId(String reportUserId) {
        this.reportUserId = reportUserId;
    }
}
