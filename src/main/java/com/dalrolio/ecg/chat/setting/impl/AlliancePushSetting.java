/*
 * Alliance push chat setting whose check state always reads as false.
 */
package com.dalrolio.ecg.chat.setting.impl;

import com.dalrolio.ecg.chat.setting.IChatSetting;

public class AlliancePushSetting implements IChatSetting {
    @Override
    public boolean isCheck() {
        return false;
    }

    @Override
    public void checkSetting(boolean is) {
    }
}
