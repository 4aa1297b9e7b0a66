/*
 * Models a push message that Gson deserializes. Every field is marked @Expose and has only a
 * getter, so Gson fills the values by reflection and the object is read-only afterwards. The
 * generic data payload gets a concrete type only when the JSON is parsed with a TypeToken that
 * names T.
 */
package com.dalrolio.ecg.chat.core.handler.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Used for parsing push messages
 */
public class ChatPushCmd<T> {
    @Expose
    private String requestId;
    @Expose
    private String uid;
    @Expose
    private long serverTime;
    @Expose
    @SerializedName("pushtime")
    private long pushTime;
    @Expose
    private String cmd;
    /**
     * Parsed without a concrete TypeToken, Gson turns this into generic maps and lists rather than
     * a specific class.
     */
    @Expose
    private T data;
    @Expose
    @SerializedName("clientid")
    private String clientId;
    @Expose
    private String server;

    public String getRequestId() {
        return requestId;
    }

    public String getUid() {
        return uid;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getPushTime() {
        return pushTime;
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

    @Override
    public String toString() {
        return "ChatPushCmd{" +
                "requestId='" + requestId + '\'' +
                ", uid='" + uid + '\'' +
                ", serverTime=" + serverTime +
                ", pushTime=" + pushTime +
                ", cmd='" + cmd + '\'' +
                ", data=" + data +
                ", clientId='" + clientId + '\'' +
                ", server='" + server + '\'' +
                '}';
    }
}
