/*
 * Declares the conversation service: Rx subjects that carry conversation, chat and scroll updates,
 * entry to and exit from a channel, and queries for conversation lists, single conversations and
 * older messages. It extends the BaseApi life cycle, so init and destroy frame its use.
 */
package com.dalrolio.ecg.chat.core.api;

import com.dalrolio.ecg.chat.core.api.impl.ConversationApiImpl;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.subjects.Subject;

/**
 * 会话相关对接类
 */
public interface ConversationApi extends BaseApi {
    /**
     * Each call builds a new ConversationApiImpl.
     */
    public static class Factory {
        /**
         * Each call returns a separate instance, so callers that need shared state must keep and
         * reuse one.
         */
        public static ConversationApi create() {
            return new ConversationApiImpl();
        }
    }

    /**
     * These are raw Subjects, so the element type is not fixed by this interface.
     */
    Subject getConversationSubject();

    Subject getChatSubject();

    Subject getScrollSubject();

    void enterConversation(String channelId, ChannelType channelType);

    void quitConversation(String channelId, ChannelType channelType);

    boolean hasAllianceConversation();

    boolean hasBattleConversation();

    IConversationList queryConversationList();

    IConversationList queryBlockConversationList();

    IConversationList queryModConversationList();

    IConversationList queryCustomConversationList();

    IConversation queryConversation(String channelId, ChannelType channelType);

    IConversation queryMoreMessage(String channelId, ChannelType channelType, int count);
}
