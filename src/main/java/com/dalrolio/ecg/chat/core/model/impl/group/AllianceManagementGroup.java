/*
 * Group type for the ALLIANCE_MANAGEMENT_GROUP channel whose display name is looked up from a
 * fixed language key, while membership, permissions and group operations all come unchanged from
 * BaseGroup.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public class AllianceManagementGroup extends BaseGroup {
    public AllianceManagementGroup(ChannelInfoWrapper group) {
        super(group);
    }

    @Override
    public ChannelType getChannelType() {
        return ChannelType.ALLIANCE_MANAGEMENT_GROUP;
    }

    @Override
    public String getName() {
        return LanguageManager.getLangKey("alliance_management_group");
    }

}
