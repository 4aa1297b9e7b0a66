/*
 * Friend entry that stands for the TvTCreateRoom channel: getFriendId returns that channel's id
 * from ChannelHelper, so isNpc also checks that id.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public class BattlefieldTvtCrFriend extends BaseFriend {

    public BattlefieldTvtCrFriend(UserInfo userInfo) {
        super(userInfo);
    }

    @Override
    public String getFriendId() {
        return ChannelHelper.getChannelId(ChannelType.TvTCreateRoom);
    }
}
