package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

/**
 * The battle conversation, built on a channel that exists only in memory.
 */
public class BattleConversion extends BaseConversation {

    public BattleConversion(ChannelInfoWrapper conversation, boolean hasMoreData) {
        super(conversation, hasMoreData);
    }
}
