/*
 * Holds a batch of offline messages for a user, together with a lastTimePoint from the server.
 * Messages stay as untyped maps, so callers read each field by key and cast values themselves.
 */
package com.dalrolio.ecg.chat.service.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class UserOfflineMsgResponse {

    @SerializedName(value = "lastTimePoint")
    private long lastTimePoint;

    /**
     * Because the value type is Object, Gson turns JSON numbers into Double, so an integer id or
     * time read from these maps needs converting.
     */
    @SerializedName(value = "messages")
    private List<Map<String,Object>> messages;

    /**
     * Stores the list as given without copying; with no no-arg constructor, Gson builds instances
     * without running this constructor.
     */
    public UserOfflineMsgResponse(long lastTimePoint, List<Map<String, Object>> messages) {
        this.lastTimePoint = lastTimePoint;
        this.messages = messages;
    }

    public long getLastTimePoint() {
        return lastTimePoint;
    }

    public void setLastTimePoint(long lastTimePoint) {
        this.lastTimePoint = lastTimePoint;
    }

    public List<Map<String, Object>> getMessages() {
        return messages;
    }

    public void setMessages(List<Map<String, Object>> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "UserOfflineMsgResponse{" +
                "lastTimePoint=" + lastTimePoint +
                ", messages=" + messages +
                '}';
    }
}
