/*
 * Converts each received frame into a map through ECKMapJsonUtil and discards the result.
 * Conversion errors are logged only when debug logging is on.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class ChannelHandler implements ChatMessageHandler {
    private static final String TAG = "ChatCmdHandler";

    @Override
    public void handlerMessage(String cmd, JsonObject jsonObject, String message) {
        try {
            // The Gson object goes through its string form to become an org.json JSONObject, the
            // type the utility takes.
            ECKMapJsonUtil.mapForJsonObject(new JSONObject(jsonObject.toString()));
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "handlerMessage err:", e);
            }
        }
    }
}
