/*
 * Deserializes announcement push frames into a ChatPushCmd that wraps a CommunityPostBean, lets
 * the bean parse its extra data, then dispatches by command to CommunityManager. Frames without
 * data are dropped with no log. Any exception is caught and logged only when debug logging is on.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.CommunityManager;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.dalrolio.ecg.chat.core.handler.model.ChatPushCmd;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class CommunityPushHandler implements ChatMessageHandler {
    private static final String TAG = "GroupPushHandler";

    @Override
    public void handlerMessage(String cmd, JsonObject jsonObject, String message) {

        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage: " + message + ", \nhandler: " + this);

            }

            // The anonymous TypeToken subclass keeps the generic CommunityPostBean argument, so
            // Gson can fill the data field with that type.
            ChatPushCmd<CommunityPostBean> chatPushCmd = JSONHelper.fromJson(jsonObject, new TypeToken<ChatPushCmd<CommunityPostBean>>() {
            }.getType());
            if (null == chatPushCmd) {
                return;
            }
            if (null == chatPushCmd.getData()) {
                return;
            }
            // parseExtra runs before dispatch, so CommunityManager receives the bean with its
            // extra already processed.
            chatPushCmd.getData().parseExtra();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage chatPushCmd: " + chatPushCmd);
            }
            onHandlerCommunityPush(cmd, chatPushCmd);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "handlerMessage err:", e);
            }
        }

    }

    /**
     * Repeats the null-data check, so a direct caller with empty data gets only a debug log and no
     * dispatch.
     */
    public void onHandlerCommunityPush(String cmd, final ChatPushCmd<CommunityPostBean> chatPushCmd) {
        CommunityPostBean communityPostBean = chatPushCmd.getData();
        if (null == communityPostBean) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "chatPushCmd CommunityPostBean is null");
            }
            return;
        }
        // Receive and update share one path; any command not listed here reaches default and does
        // nothing.
        switch (cmd) {
            case "push.announcement.receive":
            case "push.announcement.update":
                CommunityManager.getInstance().handleAnnouncementPush(cmd, chatPushCmd.getData());
                break;
            case "push.announcement.delete":
                // For a delete, the unread refresh is requested before the push itself is passed
                // on.
                CommunityManager.getInstance().forceRefreshUnreadAfterReconnect();
                CommunityManager.getInstance().handleAnnouncementPush(cmd, chatPushCmd.getData());
                break;
            default:
                break;
        }
    }
}
