/*
 * Callbacks ECKWebSocketClient makes on open, on each decoded text message, on close, and on
 * error.
 */
package com.lanvetor.websocket;

@Deprecated
public interface ECKWebSocketClientDelegate{

    void onWebSocketDidOpen();

    void onWebSocketReceiveMessage(String message);

    void onWebSocketDidClose(int code, String reason, boolean remote);

    void onWebSocketDidError(Exception ex);

}
