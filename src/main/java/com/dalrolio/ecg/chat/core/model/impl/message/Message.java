/*
 * Plain concrete message that keeps every BaseMessage default.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

public class Message extends BaseMessage {
    public Message(MessageInfo message) {
        super(message);
    }
}
