/*
 * Static checks that decide which conversation actions are offered. Sending is always allowed and
 * the horn never is. Deletion is allowed only for single, group and alliance-management-group
 * channels, and emoji follows the emoji manager's global flag. Voice and image depend first on an
 * SDK version switch and then on the current config for the given channel type string.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;

class ConversationCapabilityHelper {
    public static boolean isSendEnable() {
        return true;
    }

    public static boolean isDeleteEnable(ChannelType channelType) {
        return ChannelType.SINGLE == channelType || ChannelType.GROUP == channelType || channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP;
    }

    public static boolean isHornEnable(ChannelType channelType) {
        return false;
    }

    public static boolean isEmojiEnable() {
        return EmojiManager.getInstance().isEmojiEnable();
    }

    public static boolean isVoiceEnable(String channelType) {

        // The switch gates the config lookup: when it is off, the config is never read and voice
        // is reported as disabled for every channel.
        if (SwitchManager.get().isSDKVersion220Enable()) {
            return ChatApiManager.getInstance().getConfigManager().getConfig().isSendAudioEnable(channelType);
        } else {
            return false;
        }
    }

    /**
     * 发送图片是否可用。
     *
     * @return true 可用。false 不可用。
     */
    public static boolean isSendImageEnable(String channelType) {
        // Same pattern as voice, but behind a different version switch.
        if (SwitchManager.get().isSDKVersion230Enable()) {
            return ChatApiManager.getInstance().getConfigManager().getConfig().isSendImageEnable(channelType);
        } else {
            return false;
        }
    }
}
