/*
 * Routes incoming WebSocket text frames to chat handlers by their "cmd" field. The constructor
 * fills a command-to-handler table once, and registers several commands only if a SwitchManager
 * feature switch is on at that moment. handlerMessage parses the frame, looks up the handler and
 * hands the work to a single background thread, so handlers run one at a time in arrival order. A
 * true result means only that a handler was queued, not that it succeeded.
 */
package com.dalrolio.ecg.chat.core.handler;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.ChatCmdHandler;
import com.dalrolio.ecg.chat.core.handler.impl.CommunityPushHandler;
import com.dalrolio.ecg.chat.core.handler.impl.GroupOperationHandler;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.handler.impl.UserPushHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ChatWebSocketMessageHandler implements WebSocketMessageHandler {
    private static final String TAG = "ChatWebSocketMessageHandler";
    /**
     * Command-to-handler table, written only during construction and read afterwards. One handler
     * instance serves many commands, so each handler tells commands apart by the cmd argument it
     * receives.
     */
    private final Map<String, ChatMessageHandler> mHandler = new HashMap<>();
    /**
     * A single-thread executor keeps frames processed in the order they were received, off the
     * caller's thread.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor(TaskHelper.createThreadFactory(TAG));
    private final JsonParser mJsonParser = new JsonParser();
    public ChatWebSocketMessageHandler() {
        initHandler();
    }

    /**
     * Switches are read only here, so changing a switch later does not add or remove commands for
     * this instance; a command left unregistered is reported as unhandled by handlerMessage.
     */
    private void initHandler() {
        UserPushHandler userPushHandler = new UserPushHandler();
        mHandler.put("push.user.status", userPushHandler);

        ChatCmdHandler chatCmdHandler = new ChatCmdHandler();
        mHandler.put("chat.send", chatCmdHandler);
        mHandler.put("chat.user", chatCmdHandler);
        mHandler.put("chat.sdkSetHasReadTimePoint", chatCmdHandler);
        mHandler.put("chat.sdkRecallMessage", chatCmdHandler);
        mHandler.put("chat.sdkSetLastTimePoint", chatCmdHandler);
        mHandler.put("chat.ClientLog", chatCmdHandler);

        mHandler.put("chat.topMsg", chatCmdHandler);
        mHandler.put("chat.cancelTopMsg", chatCmdHandler);

        mHandler.put("push.chat.delete", chatCmdHandler);
        mHandler.put("push.chat.send", chatCmdHandler);
        mHandler.put("push.chat.topMsg", chatCmdHandler);
        mHandler.put("push.chat.cancelTopMsg", chatCmdHandler);

        // Lucky card updates reach ChatCmdHandler only if the switch was on when this handler was
        // built.
        if (SwitchManager.get().isLuckyCardEnable()) {
            mHandler.put("push.cardMessageUpdate", chatCmdHandler);
        }
        if (SwitchManager.get().isMessageLikeEnable()) {
            mHandler.put("push.like.count", chatCmdHandler);
        }
        mHandler.put("push.allianceMembersUpdate", chatCmdHandler);

        if (SwitchManager.get().isChatAllianceTagEnable()) {
            mHandler.put("push.user.allianceTagUpdated", chatCmdHandler);
        }
        
        // Group commands without the "push." prefix go to GroupOperationHandler; their "push."
        // counterparts are registered with GroupPushHandler further down.
        GroupOperationHandler groupOperationHandler = new GroupOperationHandler();
        mHandler.put("group_v2.create", groupOperationHandler);
        mHandler.put("group_v2.kick", groupOperationHandler);
        mHandler.put("group_v2.modifyname", groupOperationHandler);

        // The founder change and the permission commands are gated by the same switches in both
        // tables, so each switch turns on the plain and the push form together.
        if (SwitchManager.get().isModifyFounderEnable()) {
            mHandler.put("group_v2.modifyFounder", groupOperationHandler);
            
        }
        mHandler.put("group_v2.invite", groupOperationHandler);
        mHandler.put("group_v2.quit", groupOperationHandler);
        mHandler.put("group_v2.disband", groupOperationHandler);

        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            mHandler.put("group_v2.managersAdd", groupOperationHandler);
            mHandler.put("group_v2.managersDel", groupOperationHandler);
            mHandler.put("group_v2.updateRules", groupOperationHandler);

            mHandler.put("group_v2.selectedUsersCanSendMessageAdd", groupOperationHandler);
            mHandler.put("group_v2.selectedUsersCanSendMessageDel", groupOperationHandler);

        }

        GroupPushHandler groupPushHandler = new GroupPushHandler();
        mHandler.put("push.group_v2.create", groupPushHandler);
        mHandler.put("push.group_v2.modifyname", groupPushHandler);
        mHandler.put("push.group_v2.invite", groupPushHandler);
        mHandler.put("push.group_v2.kick", groupPushHandler);

        if (SwitchManager.get().isModifyFounderEnable()) {
            mHandler.put("push.group_v2.modifyFounder", groupPushHandler);
        }
        mHandler.put("push.group_v2.quit", groupPushHandler);
        mHandler.put("push.group_v2.disband", groupPushHandler);

        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            mHandler.put("push.group_v2.updateRules", groupPushHandler);
            mHandler.put("push.group_v2.managersDel", groupPushHandler);
            mHandler.put("push.group_v2.managersAdd", groupPushHandler);

            mHandler.put("push.group_v2.selectedUsersCanSendMessageAdd", groupPushHandler);
            mHandler.put("push.group_v2.selectedUsersCanSendMessageDel", groupPushHandler);

        }

        // CommunityPushHandler is created only when the community switch is on; otherwise
        // announcement pushes are not handled.
        if (SwitchManager.get().isAllianceCommunityEnable()) {
            CommunityPushHandler communityPushHandler = new CommunityPushHandler();
            mHandler.put("push.announcement.receive", communityPushHandler);
            mHandler.put("push.announcement.update", communityPushHandler);
            mHandler.put("push.announcement.delete", communityPushHandler);
        }

    }

    /**
     * Returns false when the frame is not a JSON object, lacks "cmd", has an empty cmd or has an
     * unregistered one. For example, {"cmd":"chat.send"} queues ChatCmdHandler and returns true,
     * while {"cmd":"foo"} returns false. Parse errors are caught and also return false.
     */
    @Override
    public boolean handlerMessage(String message) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage: " + message + ", \nMessageHandler: " + this);
            }

            // getAsJsonObject throws for a JSON array or primitive; that exception lands in the
            // catch below.
            JsonObject jsonObject = mJsonParser.parse(message).getAsJsonObject();
            if (jsonObject == null || !jsonObject.has("cmd")) {
                return false;
            }

            // A cmd whose value is an object or array makes getAsString throw, which is also
            // caught.
            String cmd = jsonObject.get("cmd").getAsString();
            if (TextUtils.isEmpty(cmd)) {
                return false;
            }

            if (mHandler.containsKey(cmd)) {
                ChatMessageHandler handler = mHandler.get(cmd);
                if (handler != null) {
                    // Both the parsed JsonObject and the raw string are passed on, so handlers do
                    // not have to parse the frame again.
                    handlerMessage(handler, cmd, jsonObject, message);
                    return true;
                }
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage err:", e);
            }
        }
        return false;
    }

    /**
     * Only queues the call, so an exception thrown by the handler is raised on the executor
     * thread, not in the caller of handlerMessage.
     */
    private void handlerMessage(final ChatMessageHandler handler, final String cmd, final JsonObject jsonObject, final String message) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.handlerMessage(cmd, jsonObject, message);
            }
        });
    }

}
