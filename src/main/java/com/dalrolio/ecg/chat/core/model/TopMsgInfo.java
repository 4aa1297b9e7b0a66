package com.dalrolio.ecg.chat.core.model;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.StringUtils;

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

    public void setMsg(MessageInfo msg) {
        this.msg = msg;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TopMsgInfo that = (TopMsgInfo) o;
        // msg is compared by reference, so two entries with equal but separate message objects are
        // unequal. hashCode is not overridden, so do not use this as a hash key.
        return topTime == that.topTime && StringUtils.equals(topBy, that.topBy) && msg == that.msg;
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
