/*
 * Declares the contract for a WebSocket chat transport: callers register listeners and message
 * handlers, set it up with an Android Context, drive the connection through connect, reconnect,
 * closeClient and status checks, and send text or ChatCmd payloads.
 */
package com.dalrolio.chat.common.core.transport;

import android.content.Context;

import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.connect.ConnectRetryCountListener;

public interface Transport{

  void addWebSocketListener(WebSocketListener listener);

  void removeWebSocketListener(WebSocketListener listener);
  void registerMessageHandler(WebSocketMessageHandler handler);

  void unRegisterMessageHandler(WebSocketMessageHandler handler);

  //init
  void init(Context context);

  boolean isConnected();

  void connect();

  void reconnect();

  void closeClient();

  void onApplicationStatus(boolean isForeground);

  void checkConnectStatus();

  void setAreaType(int areaType);

  /**
   * 设置另一台设备登录标志位
   */
  void setAnotherLogin(boolean anotherLogin);

  void setConnectRetryCountListener(ConnectRetryCountListener listener);

  void sendMessage(String message, TransportListener listener);

  <T extends Object> void sendMessage(final ChatCmd<T> chatCmd, TransportListener listener);
  /**
   * Unlike the sendMessage overloads, this returns its outcome directly as a boolean rather than
   * through a TransportListener.
   */
  boolean send(String message);
}
