/*
 * Strategies that turn a command into the string to send and extract its task id. CHAT_CMD
 * serializes a ChatCmd through JSONHelper against the ChatCmd<Object> type and uses its request
 * id. STRING_CONVERT passes the string through unchanged and gives null as the id.
 */
package com.dalrolio.chat.common.core.transport.task;

import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.google.gson.reflect.TypeToken;

public interface Convert<T> {

    String convert(T t);

    String getTaskId(T t);

    public final static Convert CHAT_CMD = new Convert<ChatCmd>() {
        @Override
        public String convert(ChatCmd chatCmd) {
            return JSONHelper.toJsonRequireExpose(chatCmd, new TypeToken<ChatCmd<Object>>() {
            }.getType());
        }

        @Override
        public String getTaskId(ChatCmd chatCmd) {
            return chatCmd.getRequestId();
        }
    };
    public final static Convert STRING_CONVERT = new Convert<String>() {


        @Override
        public String convert(String s) {
            return s;
        }

        @Override
        public String getTaskId(String s) {
            return null;
        }
    };
}
