/*
 * Filters raw long-connection messages: each is parsed as JSON, and only those whose "type" field
 * is in typeList are claimed and forwarded unchanged to the shared observer, which passes them to
 * Unity. The boolean result tells the transport whether the message was consumed.
 */
package com.dalrolio.wscommon.handler;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.wscommon.CommonWsManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 处理长连接的消息返回
 */
public class WsMessageHandler implements WebSocketMessageHandler {
    private final static String TAG = "WsMessageHandler";
    private final ArrayList<String> typeList;//要处理的消息类型集合，目前只处理邮件类型

    public WsMessageHandler() {
        typeList = new ArrayList<>();
        // Matching uses String.equals, so "Mail" or " mail" is not claimed.
        typeList.add("mail");
    }

    @Override
    public boolean handlerMessage(String message) {
        try {
            //解析消息的type字段
            JSONObject json = new JSONObject(message);
            if (!json.has("type")) {
                return false;
            }
            String atType = json.getString("type");
            if (TextUtils.isEmpty(atType)) {
                return false;
            }
            //如果此消息类型不是需要处理的，则不处理直接返回
            if (!typeList.contains(atType)) {
                return false;
            }
            handlerMessage(atType, json, message);
            return true;
        } catch (Exception e) {
            // Non-JSON text such as "ping" throws from the JSONObject constructor and ends here as
            // false, so parse errors count as unhandled.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage err:", e);
            }
            return false;
        }
    }

    /**
     * Sends the original text rather than a re-serialized JSONObject, so Unity receives exactly
     * what arrived.
     */
    private void handlerMessage(String atType, JSONObject json, String message) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "WsMessageHandler: " + this + "type: " + atType + ", handlerMessage: " + message);
        }
        //收到消息后，通知unity
        CommonWsManager.getInstance().getObserver().notifyWsMessage(message);
    }
}
