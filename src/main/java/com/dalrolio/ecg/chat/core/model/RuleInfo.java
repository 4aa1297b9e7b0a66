/*
 * Holds which group of people may send, invite, kick or rename, each as a RuleType int code marked
 * for Gson. The initializers give ALL to send and invite and OWNER_ADMIN to kick and rename. The
 * only constructor overwrites all four, so those values never outlast a constructor call.
 */
package com.dalrolio.ecg.chat.core.model;

import com.google.gson.annotations.Expose;

public class RuleInfo {
    @Expose
    private int sendRule = RuleType.ALL.value();
    @Expose
    private int inviteRule = RuleType.ALL.value();
    @Expose
    private int kickRule = RuleType.OWNER_ADMIN.value();
    @Expose
    private int renameRule = RuleType.OWNER_ADMIN.value();

    /**
     * Values are stored as given, with no check against RuleType codes, so 7 is kept as 7.
     */
    public RuleInfo(int sendRule, int inviteRule, int kickRule, int renameRule) {
        this.sendRule = sendRule;
        this.inviteRule = inviteRule;
        this.kickRule = kickRule;
        this.renameRule = renameRule;
    }

    public int getSendRule() {
        return sendRule;
    }

    public int getRenameRule() {
        return renameRule;
    }

    public int getInviteRule() {
        return inviteRule;
    }

    public int getKickRule() {
        return kickRule;
    }

    @Override
    public String toString() {
        return "RuleInfo{" +
                "sendRule=" + sendRule +
                ", renameRule=" + renameRule +
                ", inviteRule=" + inviteRule +
                ", kickRule=" + kickRule +
                '}';
    }
}
