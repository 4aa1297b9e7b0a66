/*
 * Conversation type that adds no behaviour of its own to BaseConversation.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

public class CountryConversion extends BaseConversation {

    /**
     * Shorter constructors fill in defaults through the chain, hasMoreData true and then
     * hasAtMessage false, before the three-argument form reaches the superclass.
     */
    public CountryConversion(ChannelInfoWrapper conversation) {
        this(conversation, true);
    }

    public CountryConversion(ChannelInfoWrapper conversation, boolean hasMoreData) {
        this(conversation, hasMoreData, false);
    }

    public CountryConversion(ChannelInfoWrapper conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }
}
