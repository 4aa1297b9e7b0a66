/*
 * Group type for the TvTCreateRoom channel. Its member list is always empty, so hasMember() is
 * false, and name, permissions and operations are inherited from BaseGroup.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;

public class BattlefieldTvtCrGroup extends BaseGroup {
    public BattlefieldTvtCrGroup(ChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.TvTCreateRoom;
    }

    @Override
    public List<IFriend> getMembers() {
        return new ArrayList<>();
    }
}
