/*
 * Gson-mapped envelope of a server reply, with code, message, messageType and a typed data
 * payload.
 */
package com.dalrolio.chat.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * 服务端通用返回 {"code":1,"message":"success","data":...}
 * code 1 为成功；code 不大于 0 为失败，其它 code 仍带可用的 data
 */
public class Result<T> {
    public static final int CODE_SUCCESS = 1;

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("messageType")
    private int messageType;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        // Example: code 2 makes both isSuccess and isFailed false, while code 0 or -1 makes
        // isFailed true.
        return code == CODE_SUCCESS;
    }

    public boolean isFailed() {
        return code <= 0;
    }

    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
