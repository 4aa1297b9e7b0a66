/*
 * Exposes a title, content text and the chat setting of type T.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chat.setting.IChatSetting;

public interface IChatSettingView<T extends IChatSetting> {
    String getTitle();

    String getContent();

    T getChatSetting();
}
