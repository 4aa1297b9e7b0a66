/*
 * Group type for the GLOBAL channel, which can be built without channel data. Its name comes from
 * a fixed language key, and it reports no members.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

public class GlobalGroup extends BaseGroup {

    public GlobalGroup() {
        this(null);
    }

    public GlobalGroup(ChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.GLOBAL;
    }

    @Override
    public String getName() {
        return LanguageManager.getLangKey("132281");
    }

    @Override
    public List<IFriend> getMembers() {
        // Returns null rather than an empty list, so callers must check for it. hasMember is
        // overridden to return false directly.
        return null;
    }

    @Override
    public boolean hasMember() {
        return false;
    }
}
