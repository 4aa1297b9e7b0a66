/*
 * Answers per-channel capability questions for the chat UI. Some answers depend only on the
 * ChannelType passed in. Others read the current ChatConfig from ChatApiManager's config manager
 * using a string or int type. Two return fixed values whatever the argument.
 */
package com.dalrolio.ecg.chat.core.model.helper;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;

public class CapabilityHelper {

    /**
     * Deletion is offered only in single, group and alliance management group channels; null
     * returns false.
     */
    public static boolean isDeleteEnable(ChannelType channelType) {
        return ChannelType.SINGLE == channelType
                || ChannelType.GROUP == channelType
                || channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP;
    }

    public static boolean isEmojiEnable() {
        return EmojiManager.getInstance().isEmojiEnable();
    }

    /**
     * Always true, whatever the channel.
     */
    public static boolean isSendEnable() {
        return true;
    }

    public static boolean isVoiceEnable(String type) {
        return ChatApiManager.getInstance().getConfigManager().getConfig().isSendAudioEnable(type);
    }

    public static boolean isSendImageEnable(String type) {
        return ChatApiManager.getInstance().getConfigManager().getConfig().isSendImageEnable(type);
    }

    public static boolean isSendRedEnvelope(String type) {
        return ChatApiManager.getInstance().getConfigManager().getConfig().isSendRedEnvelope(type);
    }

    /**
     * Always false; the argument is ignored.
     */
    public static boolean isHornEnable(ChannelType curChannelType) {
        return false;
    }

    /**
     * Returns false when no config has been loaded yet; otherwise the config decides for the given
     * type string.
     */
    public static boolean isMute(String curChannelType) {
        ChatConfig config = ChatApiManager.getInstance().getConfigManager().getConfig();
        if (config != null) {
            return config.isMuteEnable(curChannelType);
        }
        return false;
    }

    /**
     * 检查该频道，是否支持联盟成员@列表
     *
     * @param curChannelType 当前频道类型
     */
    public static boolean isChannelSupportAtUserList(int curChannelType) {
        // Returns false unless the config, its at-user-list setting and that setting's channel
        // type collection are all present; the int channel type must then be in that collection.
        ChatConfig config = ChatApiManager.getInstance().getConfigManager().getConfig();
        if (config != null && config.getChannelSupportAtUserList() != null && config.getChannelSupportAtUserList().getChannelType() != null) {
            return config.getChannelSupportAtUserList().getChannelType().contains(curChannelType);
        }
        return false;
    }

    /**
     * Adding members, changing the founder and renaming are all limited to GROUP channels; null
     * returns false.
     */
    public static boolean addMemberEnable(ChannelType curChannelType) {
        return curChannelType != null && (ChannelType.GROUP == curChannelType);
    }

    public static boolean modifyFounderEnable(ChannelType curChannelType) {
        return curChannelType != null && (ChannelType.GROUP == curChannelType);
    }

    public static boolean renameEnable(ChannelType curChannelType) {
        return curChannelType != null && (ChannelType.GROUP == curChannelType);
    }

    public static boolean quiteEnable(ChannelType curChannelType) {
        // Leaving is allowed for any non-null type except country, alliance, alliance management
        // group and the nine types that
        // BattlefieldChannelFirstPaintGate.isDynamicBattlefieldChannel treats as dynamic
        // battlefields. The two lists match, so adding a battlefield type to one but not the other
        // makes them disagree.
        return curChannelType != null && (ChannelType.COUNTRY != curChannelType) && (ChannelType.ALLIANCE != curChannelType)
                && (ChannelType.ALLIANCE_MANAGEMENT_GROUP != curChannelType)
                && (ChannelType.BATTLEFIELD_KVK != curChannelType) && (ChannelType.BATTLEFIELD_CORPS != curChannelType)
                && (ChannelType.BATTLEFIELD_TVT != curChannelType) && (ChannelType.BATTLEFIELD_DTC != curChannelType)
                && (ChannelType.BATTLEFIELD_QW != curChannelType)
                && (ChannelType.TvTCreateRoom != curChannelType)
                && (ChannelType.MigrateServer != curChannelType)
                && (ChannelType.PLUNDER_LAND != curChannelType)
                && (ChannelType.BATTLEFIELD_CAMP != curChannelType);
    }

    public static boolean isSendLuckyCard(String type) {
        return ChatApiManager.getInstance().getConfigManager().getConfig().isSendLuckyCard(type);
    }
}
