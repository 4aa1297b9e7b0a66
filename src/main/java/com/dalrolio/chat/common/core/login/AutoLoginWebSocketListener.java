/*
 * Drives login state from a WebSocket connection's lifecycle. When the socket opens, it logs in
 * through the shared LoginManager using the app id and the current user's id and server id from
 * ChatCommonManager. When the socket closes, is closing or reports an error, it logs out. Incoming
 * text, binary and pong frames are ignored.
 */
package com.dalrolio.chat.common.core.login;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.transport.WebSocketListener;
import com.dalrolio.chat.log.SDKLog;

import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

class AutoLoginWebSocketListener implements WebSocketListener {
    private static final String TAG = "LoginWebSocketListener";
    private final LoginManager manager;

    AutoLoginWebSocketListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onOpen(WebSocketClient wsclient) {
        // Any exception from reading the user or from login is swallowed so the open callback
        // never throws; it is logged only when debug logging is enabled.
        try {
            manager.login(
                    ChatCommonManager.getInstance().getAppId(),
                    ChatCommonManager.getInstance().getUser().getUserId(),
                    ChatCommonManager.getInstance().getUser().getServerId()
            );
        } catch (Exception ex) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onOpen err:", ex);
            }
        }
    }

    @Override
    public void onMessage(WebSocketClient wsclient, ByteBuffer data) {
    }

    @Override
    public void onMessage(WebSocketClient wsclient, String data) {
    }

    @Override
    public void onPong(Framedata framedata) {
    }

    @Override
    public void onClose(WebSocketClient wsclient, final int code, final String reason, final boolean byServer) {
        manager.logout();
    }

    @Override
    public void onClosing(WebSocketClient wsclient,final int code, final String reason, final boolean byServer) {
        manager.logout();
    }

    @Override
    public void onError(WebSocketClient wsclient, Exception ex) {
        manager.logout();
    }

}
