/*
 * An immutable record of one pin change: the channel, by its int type code and id, and its new
 * pinned message, all set once in the constructor.
 */
package com.dalrolio.ecg.chat.core.event;

import com.dalrolio.ecg.chat.core.model.TopMsgInfo;

/**
 * Posted sticky when a channel's pinned message changes; a null TopMsgInfo means unpinned.
 */
public class TopMsgEvent {
    private final int channelType;
    private final String channelId;
    private final TopMsgInfo topMsgInfo;

    public TopMsgEvent(int channelType, String channelId, TopMsgInfo topMsgInfo) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.topMsgInfo = topMsgInfo;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public TopMsgInfo getTopMsgInfo() {
        return topMsgInfo;
    }
}
