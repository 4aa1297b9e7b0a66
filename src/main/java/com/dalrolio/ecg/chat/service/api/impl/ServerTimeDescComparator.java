/*
 * Orders MessageInfo objects newest first by server time, the same order getFilteredMessages
 * applies inline.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.Comparator;

class ServerTimeDescComparator implements Comparator<MessageInfo> {
    @Override
    public int compare(MessageInfo o1, MessageInfo o2) {
        return Long.compare(o2.getServerTime(), o1.getServerTime());
    }
}
