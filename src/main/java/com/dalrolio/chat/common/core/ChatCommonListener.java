/*
 * Callback interface with two argument-free notifications: WebSocket connected, and error
 * occurred.
 */
package com.dalrolio.chat.common.core;

public interface ChatCommonListener {
  void onWebSocketConnected();
  /**
   * Receives no error details, so implementers cannot tell the cause.
   */
  void onError();
}
