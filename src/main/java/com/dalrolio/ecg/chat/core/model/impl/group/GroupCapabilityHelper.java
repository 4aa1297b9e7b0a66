/*
 * Static rules for group management by channel type. Renaming and adding members are allowed only
 * for GROUP channels. Leaving is allowed for any non-null type except COUNTRY, ALLIANCE and
 * ALLIANCE_MANAGEMENT_GROUP, and a null type yields false for every check.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * 群组功能限制
 */
class GroupCapabilityHelper {
    public static boolean renameEnable(ChannelType channelType) {
        return channelType != null && (ChannelType.GROUP == channelType);
    }

    /**
     * 是否可以退出群组。
     *
     * @return true 可以退群。false 不可以退群。
     */
    public static boolean quiteEnable(ChannelType channelType) {
        return channelType != null && (ChannelType.COUNTRY != channelType && ChannelType.ALLIANCE != channelType && ChannelType.ALLIANCE_MANAGEMENT_GROUP != channelType);
    }


    public static boolean addMemberEnable(ChannelType channelType) {
        return channelType != null && (ChannelType.GROUP == channelType);
    }
}
