/*
 * Alliance-channel conversation that adds no behaviour to BaseConversation. Its shorter
 * constructors default hasMore to true and hasAtMeMessage to false.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;

public class AllianceConversation extends BaseConversation {
    public AllianceConversation(ChannelInfoWrapper conversation) {
        this(conversation, true);
    }

    public AllianceConversation(ChannelInfoWrapper channelController, boolean hasMore) {
        this(channelController, hasMore, false);
    }

    public AllianceConversation(ChannelInfoWrapper channelController, boolean hasMore, boolean hasAtMeMessage) {
        super(channelController, hasMore, hasAtMeMessage);
    }


}
