package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;

/**
 * Group type for the PLUNDER_LAND channel. It reports an empty member list, so hasMember() is
 * false, and name, permissions and operations are inherited from BaseGroup.
 */
public class PlunderLandGroup extends BaseGroup {
    public PlunderLandGroup(ChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.PLUNDER_LAND;
    }

    @Override
    public List<IFriend> getMembers() {
        return new ArrayList<>();
    }
}
