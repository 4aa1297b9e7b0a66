/*
 * Callbacks that mirror Java-WebSocket client events; all but onPong pass the WebSocketClient that
 * raised them, and text and binary frames arrive through separate onMessage overloads.
 */
package com.dalrolio.chat.common.core.transport;

import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

/**
 * @Description: listen connect status and messages received from server
 */
public interface WebSocketListener {
  void onPong(Framedata f);

  void onOpen(WebSocketClient client);

  void onMessage(WebSocketClient client, ByteBuffer bytes);

  void onMessage(WebSocketClient client, String message);

  void onClose(WebSocketClient client, int code, String reason, boolean remote);

  void onClosing(WebSocketClient client, int code, String reason, boolean remote);

  void onError(WebSocketClient client, Exception ex);
}
