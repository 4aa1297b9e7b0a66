/*
 * Forwards chat command frames to ChatTransportManager as a map built from the frame's JSON,
 * keeping the frame's "cmd" field in that map.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class ChatCmdHandler implements ChatMessageHandler {
    private static final String TAG = "ChatCmdHandler";

    @Override
    public void handlerMessage(String cmd, JsonObject jsonObject, String message) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage: " + message + ", \nhandler: " + this);
            }

            // The Gson object is serialized and parsed again as an org.json JSONObject because
            // ECKMapJsonUtil takes that type.
            Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(new JSONObject(jsonObject.toString()));
            ChatTransportManager.getInstance().onWebSocketReceiveMessage(map);
        } catch (Exception e) {
            // Exceptions stop here, so one failing frame does not prevent the frames queued after
            // it from being handled.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "handlerMessage err:", e);
            }
        }
    }
}
