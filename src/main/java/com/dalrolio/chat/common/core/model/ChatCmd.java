/*
 * Builds a command envelope whose @Expose fields (requestId, cmd, sendTime, params) are what an
 * expose-only Gson serializer writes out. The short constructor takes its id from a counter shared
 * by the whole process, and sendTime is stored as decimal text.
 */
package com.dalrolio.chat.common.core.model;

import com.google.gson.annotations.Expose;

import java.util.concurrent.atomic.AtomicLong;

public class ChatCmd<T> {

    @Expose
    private String requestId;

    @Expose
    private String cmd;        // cmd字段，你需要调用的接口名称

    @Expose
    private String sendTime;

    @Expose
    private T params;    // api对应参数

    /**
     * Starts at 0 and is shared by every instance, so the first generated id is "0", the next "1",
     * and so on.
     */
    private static final AtomicLong REQUEST_ID = new AtomicLong();

    public ChatCmd(String cmd, long sendTime, T params) {
        this(generateRequestId(), cmd, sendTime, params);
    }

    public ChatCmd(String requestId, String cmd, long sendTime, T params) {
        this.requestId = requestId;
        this.cmd = cmd;
        this.sendTime = String.valueOf(sendTime);
        this.params = params;
    }

    public String getRequestId() {
        return requestId;
    }

    public static String generateRequestId() {
        return String.valueOf(REQUEST_ID.getAndIncrement());
    }

}
