/*
 * Turns each group operation into one group_v2 command for ChatTransportManager. Every method
 * follows the same order: an optional debug log, then a param object built from the arguments,
 * then the current time from TimeManager, then the send. The caller's observer is passed straight
 * to the transport, so it alone receives success or failure. No arguments are checked before
 * sending.
 */
package com.dalrolio.ecg.chat.core.transport.impl;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.core.transport.model.GroupOperationParam;
import com.dalrolio.ecg.chat.core.transport.model.ModifyGroupParam;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.Arrays;
import java.util.List;

public class GroupOperationApiImpl implements GroupOperationApi {

    private static final String TAG = "GroupOperationApiImpl";

    @Override
    public void create(String groupName, List<String> memberUidArray, ChatTransportObserver observer) {
        // toArray() runs only when debug logging is on, so a null list fails here only in that
        // case.
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "create groupName: " + groupName + ", memberUidArray: " + Arrays.toString(memberUidArray.toArray()));

        // The (String, List) overload carries the name and the members. A new group has no channel
        // id yet.
        GroupOperationParam param = new GroupOperationParam(groupName, memberUidArray);

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        // The transport gets the caller's observer unchanged; nothing here inspects the reply.
        ChatTransportManager.getInstance().sendChatMessage("group_v2.create", sendTime, param, observer);
    }

    @Override
    public void changeName(final String channelId, final String newName, ChatTransportObserver observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "changeName channelId: " + channelId + ", newName: " + newName);

        // Same argument count as in create, but this is the (String, String) overload, holding the
        // channel id and the new name.
        GroupOperationParam param = new GroupOperationParam(channelId, newName);

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.modifyname", sendTime, param, observer);
    }

    @Override
    public void invite(String groupName, final String channelId, List<String> memberUidArray, ChatTransportObserver observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "invite groupName: " + groupName + "， channelId: " + channelId + ", memberUidArray: " + Arrays.toString(memberUidArray.toArray()));

        // The argument order differs from the method signature: channelId comes first, then
        // groupName.
        GroupOperationParam param = new GroupOperationParam(channelId, groupName, memberUidArray);

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.invite", sendTime, param, observer);
    }

    @Override
    public void kick(final String channelId, List<String> memberUidArray, ChatTransportObserver observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "kick channelId: " + channelId + ", memberUidArray: " + Arrays.toString(memberUidArray.toArray()));

        // kick reuses invite's three-argument overload with a null name, so only the id and the
        // members are meaningful.
        GroupOperationParam param = new GroupOperationParam(channelId, null, memberUidArray);

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.kick", sendTime, param, observer);
    }

    @Override
    public void modifyFounder(final String channelId, String newFounder, ChatTransportObserver observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "modifyFounder channelId: " + channelId + ", newFounder: " + newFounder);

        // The founder change uses ModifyGroupParam rather than GroupOperationParam, pairing the
        // channel id with the new founder's id.
        ModifyGroupParam param = new ModifyGroupParam(channelId, newFounder);

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.modifyFounder", sendTime, param, observer);
    }

    @Override
    public void quit(final String channelId, ChatTransportObserver observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "quit channelId: " + channelId);

        // quit and disband build the same single-id param; only the command name tells the server
        // which to do.
        GroupOperationParam param = new GroupOperationParam(channelId);

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.quit", sendTime, param, observer);
    }

    @Override
    public void disband(final String channelId, ChatTransportObserver observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "disband channelId: " + channelId);

        GroupOperationParam param = new GroupOperationParam(channelId);

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.disband", sendTime, param, observer);
    }

    @Override
    public void updateRules(String channelId, ChannelType channelType, RuleInfo ruleInfo, ChatTransportObserver observer) {
        // Only the id is logged; the rule contents are not.
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "updateRules channelId: " + channelId);

        // channelType.value() is dereferenced here, so a null type throws before anything is sent.
        GroupOperationParam param = new GroupOperationParam(channelId, channelType.value(), ruleInfo);

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.updateRules", sendTime, param, observer);

    }


    @Override
    public void addManagers(String channelId, List<String> members, ChatTransportObserver observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "addManagers channelId: " + channelId);

        // The four member-list methods share this shape: an id-only param whose user ids are set
        // afterwards. Only the command name differs, here group_v2.managersAdd.
        GroupOperationParam param = new GroupOperationParam(channelId);
        param.setUserIds(members);
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.managersAdd", sendTime, param, observer);
    }

    @Override
    public void deleteManagers(String channelId, List<String> members, ChatTransportObserver observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "deleteManagers channelId: " + channelId);

        GroupOperationParam param = new GroupOperationParam(channelId);
        param.setUserIds(members);
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        // Removing managers mirrors addManagers, with the group_v2.managersDel command.
        ChatTransportManager.getInstance().sendChatMessage("group_v2.managersDel", sendTime, param, observer);
    }

    @Override
    public void addUsersCanSpeak(String channelId, List<String> members, ChatTransportObserverImpl observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "addUsersCanSpeak channelId: " + channelId);

        GroupOperationParam param = new GroupOperationParam(channelId);
        param.setUserIds(members);
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.selectedUsersCanSendMessageAdd", sendTime, param, observer);

    }


    @Override
    public void deleteUsersCanSpeak(String channelId, List<String> members, ChatTransportObserverImpl observer) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "deleteUsersCanSpeak channelId: " + channelId);

        GroupOperationParam param = new GroupOperationParam(channelId);
        param.setUserIds(members);
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("group_v2.selectedUsersCanSendMessageDel", sendTime, param, observer);

    }


}
