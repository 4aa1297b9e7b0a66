/*
 * Reads and sets the check flag of a view's chat setting, answering false or doing nothing when
 * the view has no setting.
 */
package com.dalrolio.ecg.chatui.view.helper;

import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;

public class ChatSettingViewHelper {

    public boolean isCheck(IChatSettingView settingView){
        // Without a setting the view counts as unchecked.
        if(settingView.getChatSetting() == null){
            return false;
        }
        return settingView.getChatSetting().isCheck();
    }

    public void checkSetting(IChatSettingView settingView, boolean check){

        if(settingView.getChatSetting() == null){
            return;
        }
        settingView.getChatSetting().checkSetting(check);

    }

}
