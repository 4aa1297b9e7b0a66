/*
 * Group type for the LOCAL channel, which can be built without channel data. It reports no members
 * and builds its name from a language key according to the current user's language.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

public class LocalGroup extends BaseGroup {

    public LocalGroup() {
        this(null);
    }

    public LocalGroup(ChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.LOCAL;
    }

    @Override
    public String getName() {
        // Needs a current user: that user's language is mapped through getOriginalLangByKey and
        // passed as the second argument to getLangKey.
        return LanguageManager.getLangKey("132280", LanguageManager.getOriginalLangByKey(UserManager.getInstance().getCurrentUser().getUserLanguage()));
    }

    @Override
    public List<IFriend> getMembers() {
        // Returns null rather than an empty list, so hasMember is overridden to return false
        // without calling this.
        return null;
    }

    @Override
    public boolean hasMember() {
        return false;
    }
}
