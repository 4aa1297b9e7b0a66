/*
 * Receives incoming channel updates, with an optional fetch-mode flag, and message deletions;
 * MessageWrapper forwards each call to registered implementations.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

public interface MessageListener {

    void onReceive(ChannelInfo channelInfo);

    void onReceive(ChannelInfo channelInfo, boolean fetchMode);

    void onMessageDelete(MessageInfo message);
}
