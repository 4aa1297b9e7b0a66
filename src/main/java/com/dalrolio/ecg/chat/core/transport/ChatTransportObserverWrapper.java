/*
 * Adapts a ChatTransportObserver to the transport's TransportListener. On success, an observer
 * whose handle returns true gets the reply converted from a Gson object through org.json into a
 * map. Otherwise, including when no observer is given, the raw message string goes to
 * ChatTransportManager's handler. Errors are forwarded unchanged, and exceptions on either path
 * are caught and logged only when debug logging is on.
 */
package com.dalrolio.ecg.chat.core.transport;

import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.chat.common.core.transport.TransportListener;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class ChatTransportObserverWrapper implements TransportListener {

    private static final String TAG = "ChatTransportObserverWrapper";
    private final ChatTransportObserver observer;

    public ChatTransportObserverWrapper(ChatTransportObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onSuccess(String message, JsonObject object) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onSuccess message: " + message + ", \nobject: " + object.toString());
            }
            // handle is read twice in this method, so its answer needs to stay the same within one
            // reply for that reply to take exactly one of the two routes.
            boolean toFurtherHandle = observer != null && observer.handle();
            if (!toFurtherHandle) {
                ChatTransportManager.getInstance().getHandler().handlerMessage(message);
            }
            if (observer != null && observer.handle()) {
                // The Gson text is reparsed with org.json so ECKMapJsonUtil can build the map; a
                // parse failure ends in the catch below and the observer gets no callback.
                JSONObject jsObject = new JSONObject(object.toString());

                Map<String,Object>serverData = ECKMapJsonUtil.mapForJsonObject(jsObject);
                observer.onReceiveServerData(serverData);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "handlerMessage err:", e);
            }
        }
    }

    @Override
    public void onError(int errCode, String errMessage) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onError errCode: " + errCode + ", errMessage: " + errMessage);
            }
            if (observer != null) {
                observer.onError(errCode, errMessage);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "handlerMessage err:", e);
            }
        }
    }

}
