/*
 * Mutable pair of a type code and an untyped payload; Gson writes an Object field using its
 * value's runtime type.
 */
package com.dalrolio.chat.common.model;

import com.google.gson.annotations.Expose;

/**
 * 传给游戏的 SDK 参数，type 12 时 data 为被回复的消息
 */
public class SDKParams {
    @Expose
    private int type;
    @Expose
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
