/*
 * Models a server push envelope that Gson fills by reflection, since it has no setters or
 * constructor; callers only read it through getters. The payload type T must be given to Gson as a
 * full generic type, or data will not be built as T.
 */
package com.dalrolio.ecg.chat.core.transport.model;

import com.google.gson.annotations.SerializedName;

public class ChatPushCmd<T> {

    private String requestId;
    private String uid;
    private long serverTime;
    /**
     * The JSON key is lower-case pushtime, not the field name; clientid below works the same way.
     */
    @SerializedName("pushtime")
    private long pushTime;
    private String cmd;
    @SerializedName("clientid")
    private String clientId;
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

    private T data;
}
