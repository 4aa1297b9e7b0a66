/*
 * Validates chat messages and channel wrappers before they are used, returning false instead of
 * throwing when a required field is missing. Message checks depend on send status and a
 * blank-content switch, and then require a channel type whose configured show types accept the
 * message. Field failures are reported through the chat API's error dot logger, but only when
 * dotting is enabled.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public class CheckHelper {
    private static final String TAG = "CheckHelper";

    /**
     * Returns true only when the required strings are non-empty, the channel type is set and the
     * config accepts the message's show type.
     */
    public static boolean checkMessage(MessageInfo message) {
        // Messages with status 3 must also carry a server UUID
        if (message.getStatus() == MessageStatus.SEND_SUCCESS) {
            if (TextUtils.isEmpty(message.getServerUUID()) || TextUtils.isEmpty(message.getChannelId()) || TextUtils.isEmpty(message.getContent())) {
                if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "Message or messageUuid or channelId or content is null! " + message.toString());
                }
                return false;
            }
        } else {
            // With this switch on, content may be empty, so only the channel id is required.
            // Otherwise both the channel id and the content must be non-empty.
            if (SwitchManager.get().isBlankCharacterCanSendEnable()) {
                if (TextUtils.isEmpty(message.getChannelId())) {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "Message or channelId is null! " + message.toString());
                    }
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(message.getChannelId()) || TextUtils.isEmpty(message.getContent())) {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "Message or channelId or content is null! " + message.toString());
                    }
                    return false;
                }
            }
        }

        // Reached only after the field checks pass. A null channel type is rejected here without
        // an error dot.
        ChatConfig config = ChatApiManager.getInstance().getConfigManager().getConfig();
        ChannelType channelType = message.getChannelType();
        if (channelType == null) {
            return false;
        }

        // The show type must be allowed for the channel type's numeric value in the current
        // config.
        if (!config.isMessageShowTypes(channelType.value(), message.getShowType())) {
            return false;
        }

        return true;
    }

    public static boolean checkChannel(ChannelInfoWrapper channelInfoWrapper) {
        // Conditions short-circuit from left to right, so the getters run only after the wrapper
        // and its channel info are known to be non-null.
        if (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null || TextUtils.isEmpty(channelInfoWrapper.channelInfo.getChannelId()) || channelInfoWrapper.channelInfo.getChannelType() == null) {
            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                // Logs the literal "null" when there is no channel info to print.
                ChatApiManager.getInstance().getDot().dotError(TAG, "Channel or channelId or channelType or content is null! " + (channelInfoWrapper == null || channelInfoWrapper.channelInfo == null ? "null" : channelInfoWrapper.channelInfo.toString()));
            }
            return false;
        }
        return true;
    }
}
