/*
 * Handles user pushes but acts only on push.user.status. It reads the ban end time from the push
 * data, stores it on UserManager and forwards it to the Unity side through UnityManager.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.dalrolio.ecg.chat.core.handler.model.ChatPushCmd;
import com.dalrolio.ecg.chat.core.handler.model.UserStatus;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class UserPushHandler implements ChatMessageHandler {

    private static final String TAG = "UserStatusHandler";

    @Override
    public void handlerMessage(String strCmd, JsonObject jsonObj, String strMessage) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "handlerMessage: " + strMessage + ", \nhandler: "
                    + this);

        // Any other command routed here is logged and ignored.
        if ("push.user.status".equals(strCmd)) {
            onHandleUserStatus(jsonObj, strMessage);
        }

    }

    private void onHandleUserStatus(JsonObject jsonObj, String strMessage) {
        ChatPushCmd<UserStatus> chatPushCmd = JSONHelper.fromJson(
                jsonObj,
                new TypeToken<ChatPushCmd<UserStatus>>() {
                }.getType());

        // Starts at zero, so a push that fails to parse or carries no data still stores and
        // forwards 0 instead of keeping the old value.
        long banToTime = 0;
        if (chatPushCmd != null && chatPushCmd.getData() != null) {
            banToTime = chatPushCmd.getData().getBanToTime();
        }
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "banToTime : " + banToTime);

        UserManager.getInstance().setBanToTime(banToTime);
        UnityManager.get().getAPI().notifyBanEndTime(banToTime);
    }


}
