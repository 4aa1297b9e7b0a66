/*
 * Pairs a vote's dialog id with a remaining-time value in a plain holder with no validation.
 */
package com.dalrolio.ecg.chat.community.model;

/**
 * 聊天和论坛客户端-- 投票剩余时间 model
 */
public class CommunityVoteTimeBean {
    /**
     * 投票id
     */
    private String dialogId;
    /**
     * 剩余时间
     */
    private long duration;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * Returns whatever value was last set; no countdown or unit conversion happens here.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
