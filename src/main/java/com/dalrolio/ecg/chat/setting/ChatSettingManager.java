/*
 * Builds the settings list for a channel: an alliance channel gets a single alliance push setting,
 * and any other channel type, including null, gets a new empty list.
 */
package com.dalrolio.ecg.chat.setting;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.setting.impl.AlliancePushSetting;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingManager {
    public void checkAlliancePushSetting(boolean push) {

    }

    public List<IChatSetting> getChatSettings(String channelId, ChannelType channelType) {
        List<IChatSetting> list = new ArrayList<>();
        if (ChannelType.ALLIANCE == channelType) {
            list.add(new AlliancePushSetting());
        }
        return list;
    }
}
