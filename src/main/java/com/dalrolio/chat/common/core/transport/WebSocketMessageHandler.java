/*
 * Single-method callback that receives a raw text message and returns a boolean result.
 */
package com.dalrolio.chat.common.core.transport;

public interface WebSocketMessageHandler {
  boolean handlerMessage(String message);
}
