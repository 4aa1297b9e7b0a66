/*
 * Declares a boolean check flag that a chat setting can set and report.
 */
package com.dalrolio.ecg.chat.setting;

/**
 * 各种聊天的配置项接口
 */

public interface IChatSetting {
    void checkSetting(boolean check);
    boolean isCheck();
}
