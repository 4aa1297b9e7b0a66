/*
 * A message wrapper whose content getter returns an empty string, rather than delegating, when it
 * holds no underlying message.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

public class LastMessage extends Message {

    public LastMessage(MessageInfo messageInfo) {
        super(messageInfo);
    }

    @Override
    public String getContent() {
        if (null == message) {
            return "";
        }
        return super.getContent();
    }
}
