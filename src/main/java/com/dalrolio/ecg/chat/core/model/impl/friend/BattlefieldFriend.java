/*
 * Friend entry that stands for the BATTLEFIELD_KVK channel: getFriendId returns that channel's id
 * from ChannelHelper, so isNpc also checks that id.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public class BattlefieldFriend extends BaseFriend {

    public BattlefieldFriend(UserInfo userInfo) {
        super(userInfo);
    }

    @Override
    public String getFriendId() {
        return ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK);
    }
}
