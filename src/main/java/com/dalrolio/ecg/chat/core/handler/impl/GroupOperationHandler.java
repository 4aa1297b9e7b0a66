/*
 * Handles server replies to group operations issued by this client. When the admin-permission or
 * be-invited switch is on, handlerMessage first reads the reply as an error. It reports create,
 * invite or kick failures to the group API when that API is also a GroupListener. Any other reply
 * is read as a GroupInfo result and checked for a channel id and a supported channel type. The
 * local channel is then updated or deleted for the command, and only after that is the listener
 * notified. The group API is looked up from ChatApiManager on each call, not held.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.dalrolio.ecg.chat.core.handler.model.ChatResultCmd;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.listener.GroupListener;
import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * Relies on the inherited isSupportChannelType and updateGroupInfo(strCmd, groupInfo); the boolean
 * that update returns decides whether a notification follows.
 */
public class GroupOperationHandler extends GroupHandler implements ChatMessageHandler {

    private static final String TAG = "GroupOperationHandler";

    @Override
    public void handlerMessage(String strCmd, JsonObject jsonObj, String strMessage) {
        // An exception from parsing or handling is caught and logged only when debug logging is
        // on, so a malformed reply is dropped without a trace in release logs.
        try {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "handlerMessage: " + strMessage + ", \nhandler: "
                        + this);

            // The error parse runs only behind these switches. With both off, an error reply goes
            // straight to the GroupInfo parse below and has an effect only if it yields GroupInfo
            // with a valid channel id.
            if (SwitchManager.get().isAdminPermissionBuryingPointEnable() || SwitchManager.get().isBeInvitedEnable()) {
                ChatResultCmd<ErrorResponse> errorResponseChatResultCmd = JSONHelper.fromJson(jsonObj, new TypeToken<ChatResultCmd<ErrorResponse>>() {
                }.getType());
                // A consumed error ends processing so the same payload is not also treated as a
                // successful result.
                if (handleErrorResponse(strCmd, errorResponseChatResultCmd)) {
                    return;
                }
            }

            // The same JsonObject is parsed a second time with another type, so the error view and
            // the GroupInfo view are both read from one payload.
            ChatResultCmd<GroupInfo> chatResultCmd = JSONHelper.fromJson(
                    jsonObj,
                    new TypeToken<ChatResultCmd<GroupInfo>>() {
                    }.getType());

            if (chatResultCmd == null) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage chatResultCmd: " + chatResultCmd);
            }
            onHandlerGroupResult(strCmd, chatResultCmd);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable())
                SDKLog.e(TAG, "handlerMessage err:", e);
        }
    }

    /**
     * 处理错误响应
     *
     * @param strCmd
     * @param errorResponseChatResultCmd
     * @return true：处理了，false：没有处理
     */
    private boolean handleErrorResponse(String strCmd, ChatResultCmd<ErrorResponse> errorResponseChatResultCmd) {
        if (errorResponseChatResultCmd == null) {
            return false;
        }
        ErrorResponse errorResponse = errorResponseChatResultCmd.getData();
        if (errorResponse == null) {
            return false;
        }

        // An empty error message counts as no error, and the reply falls through to the success
        // path.
        if (TextUtils.isEmpty(errorResponse.getErrorMessage())) {
            return false;
        }
        GroupApi groupApi = ChatApiManager.getInstance().getGroupManager().getApi();
        // Callbacks need the group API to implement GroupListener as well; if it does not, the
        // error is not consumed and the GroupInfo parse still runs.
        if (!(groupApi instanceof GroupListener)) {
            return false;
        }

        GroupListener groupListener = (GroupListener) groupApi;
        switch (strCmd) {
            case "group_v2.create":
                // Example: admin-permission switch on, be-invited switch off, create error. No
                // callback fires, but true is still returned, so the reply is consumed without
                // reaching the success path.
                if (SwitchManager.get().isBeInvitedEnable()) {
                    groupListener.onGroupCreateFail(errorResponseChatResultCmd.getData());
                }
                return true;
            case "group_v2.invite":
                groupListener.onGroupInviteFail(errorResponseChatResultCmd.getData());
                return true;
            case "group_v2.kick":
                //踢人失败错误信息
                groupListener.onGroupKickFail(errorResponseChatResultCmd.getData());
                return true;
            // Errors for any other command are left to the GroupInfo path.
            default:
                return false;
        }
    }

    /**
     * Drops results with no data, an empty channel id or an unsupported channel type. It then
     * changes local channel state for the command, and notifies observers only if that step
     * reports a change.
     */
    private void onHandlerGroupResult(String strCmd, ChatResultCmd<GroupInfo> chatResultCmd) {
        GroupInfo groupInfo = chatResultCmd.getData();
        if (groupInfo == null) {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "GroupInfo is null");
            return;
        }

        String strChannelId = groupInfo.getChannelId();
        int channelType = groupInfo.getChannelType();
        if (TextUtils.isEmpty(strChannelId) || !isSupportChannelType(channelType)) {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "GroupInfo channelId(" + strChannelId + ") is null or" +
                        " channelType(" + channelType + ") is not support. ");
            return;
        }
        //1:update channelInfo 更新数据库的信息
        boolean isShouldNotifyObserve = false;
        // Commands not listed here neither touch local data nor notify anyone.
        switch (strCmd) {
            case "group_v2.create":
            case "group_v2.modifyname":
            case "group_v2.invite":
            case "group_v2.kick":
            case "group_v2.updateRules":
            case "group_v2.modifyFounder":
            case "group_v2.managersDel":
            case "group_v2.managersAdd":
            case "group_v2.selectedUsersCanSendMessageAdd":
            case "group_v2.selectedUsersCanSendMessageDel":
                // A false result from the inherited update suppresses the callback.
                isShouldNotifyObserve = updateGroupInfo(strCmd, groupInfo);
                break;
            case "group_v2.quit":
            case "group_v2.disband":
                // Quit and disband remove the local group channel; this returns true every time,
                // so the listener is told every time.
                isShouldNotifyObserve = deleteChannelInfoFromGroupInfo(groupInfo);
                break;
            default:
                break;
        }

        //2:通知上层界面对应的事件变化
        if (isShouldNotifyObserve) {
            notifyGroupEvent(strCmd, groupInfo);
        }
    }

    /**
     * 通知群组相关事件变更
     *
     * @param strCmd
     * @param groupInfo
     */
    private void notifyGroupEvent(String strCmd, GroupInfo groupInfo) {
        // Checked again because the API is looked up fresh. Without a GroupListener nothing is
        // notified, even though local data has already changed.
        GroupApi groupApi = ChatApiManager.getInstance().getGroupManager().getApi();
        if (!(groupApi instanceof GroupListener)) {
            return;
        }
        GroupListener groupListener = (GroupListener) groupApi;
        // Stays empty when the reply carries no members, so the invite and kick callbacks then
        // receive an empty string.
        String groupMember = "";
        switch (strCmd) {
            case "group_v2.create": {
                // The V1 callbacks also pass ineligible user ids, and the switch picks exactly one
                // of the two. Create reports ChannelType.GROUP whatever type the reply carried.
                if (SwitchManager.get().isIneligibleUserInvitedTipsEnable()) {
                    groupListener.onGroupCreateV1(groupInfo.getChannelId(), ChannelType.GROUP, groupInfo.getFounder(), groupInfo.getRefuseUserIds(),groupInfo.getIneligibleUserIds());
                } else {
                    groupListener.onGroupCreate(groupInfo.getChannelId(), ChannelType.GROUP, groupInfo.getFounder(), groupInfo.getRefuseUserIds());
                }
                break;
            }
            case "group_v2.invite": {
                if (groupInfo.getMembers() != null) {
                    groupMember = GroupHelper.generateGroupMember(groupInfo);
                }
                if (SwitchManager.get().isIneligibleUserInvitedTipsEnable()) {
                    groupListener.onGroupInviteV1(groupInfo.getChannelId(), groupMember, groupInfo.getRefuseUserIds(),groupInfo.getIneligibleUserIds());
                } else {
                    groupListener.onGroupInvite(groupInfo.getChannelId(), groupMember, groupInfo.getRefuseUserIds());
                }
                break;
            }
            case "group_v2.kick": {
                if (groupInfo.getMembers() != null) {
                    groupMember = GroupHelper.generateGroupMember(groupInfo);
                }
                groupListener.onGroupKick(groupInfo.getChannelId(), groupMember);
                break;
            }
            case "group_v2.quit":
            case "group_v2.disband":
                // Quit and disband share one callback, so the listener cannot tell them apart.
                groupListener.onGroupQuit(groupInfo.getChannelId());
                break;
            case "group_v2.modifyname":
                groupListener.onGroupRename(groupInfo.getChannelId(), groupInfo.getName());
                break;
            case "group_v2.modifyFounder":
                groupListener.modifyFounder(groupInfo.getChannelId(), groupInfo.getFounder());
                break;
            case "group_v2.updateRules":
                groupListener.onGroupRulesUpdate(groupInfo.getChannelId());
                break;
            case "group_v2.managersAdd":
                groupListener.onGroupManagersAdd(groupInfo.getChannelId());
                break;
            case "group_v2.managersDel":
                groupListener.onGroupManagersDel(groupInfo.getChannelId());
                break;
            case "group_v2.selectedUsersCanSendMessageAdd":
                groupListener.onGroupUsersCanSpeakAdd(groupInfo.getChannelId());
                break;
            case "group_v2.selectedUsersCanSendMessageDel":
                groupListener.onGroupUsersCanSpeakDel(groupInfo.getChannelId());
                break;
        }
    }


    /***
     * 删除本地的群组频道数据
     *
     * @param groupInfo 群组对象
     * @return 总是返回true
     */
    private boolean deleteChannelInfoFromGroupInfo(GroupInfo groupInfo) {
        String strChannelId = groupInfo.getChannelId();
        ChannelManager channelManager = ChannelManager.getInstance();
        // Deletes by channel id alone; onHandlerGroupResult has already rejected empty ids.
        channelManager.deleteNormalGroupChannel(strChannelId);
        return true;
    }

}
