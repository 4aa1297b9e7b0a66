/*
 * Callback contract that receives a command string, a Gson JsonObject and a message string in a
 * single call.
 */
package com.dalrolio.ecg.chat.core.handler;

import com.google.gson.JsonObject;

public interface ChatMessageHandler {
    void handlerMessage(String cmd, JsonObject jsonObject, String message);
}
