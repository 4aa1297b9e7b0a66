/*
 * Records a pinned message: when it was pinned, who pinned it, and the message itself, each
 * settable and marked for Gson. Two instances are equal when their time, pinner and message all
 * match, and topBy is compared null-safely through StringUtils. The hash uses only the time and
 * the pinner, so equal objects always share a hash even though msg is left out. The time stays 0
 * until setTopTime is called.
 */
package com.dalrolio.ecg.chat.core.model;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.StringUtils;

import java.util.Objects;

public final class TopMsgInfo {
    private static final String TAG = "TopMsgInfo";
    @Expose
    private long topTime = 0L;
    @Expose
    private String topBy;
    @Expose
    private MessageInfo msg;

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getTopBy() {
        return topBy;
    }

    public void setTopBy(String topBy) {
        this.topBy = topBy;
    }

    public MessageInfo getMsg() {
        return msg;
    }

    /**
     * The message is stored by reference, so later changes to it show through getMsg, equals and
     * toString.
     */
    public void setMsg(MessageInfo msg) {
        this.msg = msg;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TopMsgInfo that = (TopMsgInfo) o;
        // msg is compared with its own equals. MessageInfo has no hashCode of its own, so
        // hashCode below leaves msg out to stay consistent with this method.
        return topTime == that.topTime && StringUtils.equals(topBy, that.topBy) && Objects.equals(msg, that.msg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(topTime, topBy);
    }

    @Override
    public String toString() {
        return "TopMsgInfo{" +
                ", topTime=" + topTime +
                ", topBy='" + topBy + '\'' +
                ", msg=" + msg +
                '}';
    }

}
