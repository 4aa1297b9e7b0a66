/*
 * Decides whether the message-like feature applies to a message and reads the like data to show
 * for it. A message is supported only when the feature switch is on, its show type is in the
 * configured list and its channel type is non-null. Being actionable also needs a server UUID and
 * no recall. Like data comes from MessageLikeManager's cache, keyed by server UUID, with the
 * message's own upvote count as the fallback.
 */
package com.dalrolio.ecg.chat.core.model.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.like.MessageLikeManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageLikeInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

/**
 * Message-like visibility helper.
 *
 * <p>This class only decides whether the like feature applies to a message.
 * It does not mutate any like state.
 */
public final class MessageLikeSupport {

    private MessageLikeSupport() {
    }

    public static boolean isFeatureEnabled() {
        return SwitchManager.get().isMessageLikeEnable();
    }

    public static boolean isSupported(IMessage message) {
        // Only MessageInfo payloads are supported.
        if (message == null || message.getMessage() == null) {
            return false;
        }
        Object payload = message.getMessage();
        if (!(payload instanceof MessageInfo)) {
            return false;
        }
        return isSupported(((MessageInfo) payload).getShowType(), message.getChannelType());
    }

    /**
     * The checks short-circuit left to right, so the config list is read only while the feature
     * switch is on.
     */
    public static boolean isSupported(int showType, ChannelType channelType) {
        return isFeatureEnabled()
                && isShowTypeSupported(showType)
                && isChannelSupported(channelType);
    }

    /**
     * A recalled message, with recalled above zero, or one with no server UUID yet, can still
     * count as supported but is not actionable.
     */
    public static boolean isActionable(MessageInfo messageInfo) {
        return messageInfo != null
                && isSupported(messageInfo.getShowType(), messageInfo.getChannelType())
                && !TextUtils.isEmpty(messageInfo.getServerUUID())
                && messageInfo.recalled <= 0;
    }

    /**
     * Cached data is used only if it holds like data. Otherwise a message with no UUID and an
     * upvote count of 3 yields new MessageLikeInfo(3, false, 0L). A count of zero or less gives
     * the empty info.
     */
    public static MessageLikeInfo getLikeInfo(MessageInfo message) {
        if (message == null) {
            return MessageLikeInfo.empty();
        }
        if (!TextUtils.isEmpty(message.getServerUUID())) {
            MessageLikeInfo cached = MessageLikeManager.getInstance().getCachedLikeInfo(message.getServerUUID());
            if (cached.hasLikeData()) {
                return cached;
            }
        }
        if (message.getUpvoteCount() > 0) {
            return new MessageLikeInfo(message.getUpvoteCount(), false, 0L);
        }
        return MessageLikeInfo.empty();
    }

    private static boolean isShowTypeSupported(int showType) {
        List<Integer> supportedShowTypeList = ChatApiManager.getInstance()
                .getConfigManager()
                .getConfig()
                .getMessageLikeShowTypeList();
        // A missing config list means no show type is supported.
        return supportedShowTypeList != null && supportedShowTypeList.contains(showType);
    }

    private static boolean isChannelSupported(ChannelType channelType) {
        return channelType != null;
    }
}
