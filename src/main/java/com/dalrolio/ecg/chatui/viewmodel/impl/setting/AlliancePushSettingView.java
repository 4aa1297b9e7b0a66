/*
 * Wraps a chat setting as a settings view, returning it unchanged alongside a fixed localized
 * title and description looked up by language key on each call.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.setting;

import com.dalrolio.ecg.chat.setting.IChatSetting;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;

/**
 * 联盟消息push设置
 */
public class AlliancePushSettingView implements IChatSettingView {

    private IChatSetting chatSetting;

    /**
     * Stores the setting as given, with no null check, so getChatSetting returns null if null was
     * passed.
     */
    public AlliancePushSettingView(IChatSetting setting) {
        this.chatSetting = setting;
    }

    @Override
    public IChatSetting getChatSetting() {
        return chatSetting;
    }

    @Override
    public String getTitle() {
        return LanguageManager.getLangKey("132507");
    }

    @Override
    public String getContent() {
        return LanguageManager.getLangKey("105634");
    }

}
