/*
 * Group type for the ALLIANCE channel. Its display name comes from a fixed language key instead of
 * the channel info, and it reports an empty member list, so the inherited hasMember() returns
 * false.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class AllianceGroup extends BaseGroup {
    public AllianceGroup(ChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.ALLIANCE;
    }

    @Override
    public String getName() {
        return LanguageManager.getLangKey("115000");
    }

    @Override
    public List<IFriend> getMembers() {
        return new ArrayList<>();
    }
}
