/*
 * Plain conversation that adds no behaviour of its own to BaseConversation.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

public class Conversation extends BaseConversation {

    /**
     * Shorter constructors fill in defaults through the chain, hasMoreData true and then
     * hasAtMessage false, before the three-argument form reaches the superclass.
     */
    public Conversation(ChannelInfoWrapper conversation) {
        this(conversation, true);
    }

    public Conversation(ChannelInfoWrapper channelController, boolean hasMoreData) {
        this(channelController, hasMoreData, false);
    }

    public Conversation(ChannelInfoWrapper channelController, boolean hasMoreData, boolean hasAtMessage) {
        super(channelController, hasMoreData, hasAtMessage);
    }
}
