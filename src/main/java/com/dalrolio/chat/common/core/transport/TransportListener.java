/*
 * Reports a sent message's outcome through onSuccess or onError, with the code constants
 * separating success, timeout and unknown failure.
 */
package com.dalrolio.chat.common.core.transport;

import com.google.gson.JsonObject;

/**
 * @Description: listen message sent result
 */
public interface TransportListener {
  int CODE_SUCCESS = 0;
  int CODE_ERROR_UNKNOWN = -1;
  int CODE_ERROR_TIMEOUT = -2;
  void onSuccess(String message, JsonObject dataWithOutCmd);
  void onError(int code, String error);
}
