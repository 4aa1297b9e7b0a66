/*
 * Models a command result that Gson deserializes. It has the same shape as a push message but adds
 * a send time and reads its payload from a different key. All fields are exposed and have only
 * getters, so Gson fills them by reflection and the object is read-only once parsed.
 */
package com.dalrolio.ecg.chat.core.handler.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This entity is used for command request results
 */

public class ChatResultCmd<T> {
    @Expose
    @SerializedName("result")
    private T data;
    @Expose
    private String requestId;
    @Expose
    private String uid;
    @Expose
    @SerializedName("pushtime")
    private long pushTime;
    @Expose
    private long serverTime;
    @Expose
    private String cmd;
    @Expose
    private long sendTime;
    @Expose
    private String server;
    @Expose
    @SerializedName("clientid")
    private String clientId;

    public String getRequestId() {
        return requestId;
    }

    public String getUid() {
        return uid;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getCmd() {
        return cmd;
    }

    public T getData() {
        return data;
    }

    public String getClientId() {
        return clientId;
    }

    public String getServer() {
        return server;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getPushTime() {
        return pushTime;
    }

    @Override
    public String toString() {
        return "ChatResultCmd{" +
                "cmd='" + cmd + '\'' +
                ", sendTime=" + sendTime +
                ", uid='" + uid + '\'' +
                ", requestId='" + requestId + '\'' +
                ", serverTime=" + serverTime +
                ", data=" + data +
                ", server='" + server + '\'' +
                ", clientId='" + clientId + '\'' +
                ", pushTime=" + pushTime +
                '}';
    }
}
