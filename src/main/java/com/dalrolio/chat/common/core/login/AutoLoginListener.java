/*
 * Ties WebSocket connection events to login state on behalf of LoginManager, whose constructor
 * adds it to the transport. When a connection opens, it sends a login for the current user. When
 * the connection is closing, closed or fails, it resets the state to not logged in. Text, binary
 * and pong callbacks do nothing. The reset matters because LoginManager.login ignores calls made
 * while the state is logging-in or success, so without it a reconnect's onOpen would never log in
 * again.
 */
package com.dalrolio.chat.common.core.login;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.transport.WebSocketListener;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;

import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

class AutoLoginListener implements WebSocketListener {
    private static final String TAG = "AutoLoginListener";
    private final LoginManager manager;

    AutoLoginListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onOpen(WebSocketClient client) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onOpen client: " + client);
            }
            UserInfo user = ChatCommonManager.getInstance().getUser();
            // With no current user, it logs in with an empty user id and server id 0. Any
            // exception is swallowed and only logged when debug logging is on.
            manager.login(ChatCommonManager.getInstance().getAppId(), user != null ? user.getUserId() : "", user != null ? user.getServerId() : 0);
        } catch (Exception ex) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onOpen err:", ex);
            }
        }
    }

    @Override
    public void onMessage(WebSocketClient client, String raw) {
    }

    @Override
    public void onMessage(WebSocketClient client, ByteBuffer raw) {

    }

    @Override
    public void onClosing(WebSocketClient client, int code, String reason, boolean remote) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "closing code: " + code + ", reason: " + reason + ", remote: " + remote + ", \nclient: " + client);
        }
        // onClosing and onClose both call logout, so one disconnect can reset the state twice.
        // This is harmless because logout only writes STATE_NOT_LOGIN and notifies no listener.
        manager.logout();
    }

    @Override
    public void onClose(WebSocketClient client, int code, String reason, boolean remote) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "closing code: " + code + ", reason: " + reason + ", remote: " + remote + ", \nclient: " + client);
        }
        manager.logout();
    }

    @Override
    public void onError(WebSocketClient client, Exception ex) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "err: " + ex + ", \nclient: " + client);
        }
        // Errors also reset the state, so a later onOpen can start a fresh login.
        manager.logout();
    }

    @Override
    public void onPong(Framedata frameData) {

    }
}
