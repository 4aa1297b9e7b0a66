/*
 * Fallback values that ConfigInfo getters return when the matching config section or value is
 * missing or empty.
 */
package com.dalrolio.ecg.chat.core.config.model;

public final class DefaultConfig {
    static final int DEFAULT_AUTO_TRANSLATE_MAX_REQUEST = 5;
    public static final String DEFAULT_WEB_SOCKET_URL = "ws://dev.chat.example:8088";
    static final String DEFAULT_SERVER_API_SECRET = "abc123";
    static final ConfigInfo.ChatLimit DEFAULT_CHAT_LIMIT = ConfigInfo.ChatLimit.DEFAULT;
}
