/*
 * Groups two public maps of ChatConfig.SettingInfo keyed by string, noDisturb and topChannel.
 */
package com.dalrolio.ecg.chat.core.config.model;

import java.util.Map;

public class UserSetting {

    public Map<String, ChatConfig.SettingInfo> noDisturb;

    public Map<String, ChatConfig.SettingInfo> topChannel;

}
