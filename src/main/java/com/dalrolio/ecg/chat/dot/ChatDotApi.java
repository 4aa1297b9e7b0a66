/*
 * Declares sending one JSON event object, with a factory returning the HTTP implementation bound
 * to a given URL.
 */
package com.dalrolio.ecg.chat.dot;

import com.dalrolio.ecg.chat.dot.impl.ChatDotImpl;

import org.json.JSONObject;

/**
 * 聊天打点 api
 */
public interface ChatDotApi {

    void dot(JSONObject jsonObject);

    /**
     * 初始化工厂
     */
    class Factory {
        public static ChatDotApi create(String url) {
            return new ChatDotImpl(url);
        }
    }
}
