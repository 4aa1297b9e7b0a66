/*
 * Plain GROUP channel type: everything else, including member lookup from the channel info and the
 * permission checks, is inherited from BaseGroup.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * Normal group
 */
public class Group extends BaseGroup {
    public Group(ChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.GROUP;
    }

}
