/*
 * Applies a server-sent GroupInfo to the cached ChannelInfoWrapper of its group. The result is
 * saved either directly to the channel database or by handing a tip MessageInfo to the wrapper and
 * the channel list. Alliance management groups are looked up under their own channel type only
 * when a switch is on, and they get a deleted flag derived from the command. Member user records
 * are written to UserManager before the channel's member id list is replaced.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GroupHandler {
    private static final String TAG = "GroupHandler";

    /**
     * With no message, the result is saved through the channel database rather than through a tip
     * message.
     */
    protected boolean updateGroupInfo(String cmd, GroupInfo groupInfo) {
        return updateGroupInfoAndTips(cmd, groupInfo, null);
    }

    /**
     * Returns false, changing nothing, when no wrapper or channel info exists for the group;
     * otherwise it applies the update and returns true. groupInfo must be non-null, since
     * getChannelId is called on it without a check.
     */
    protected boolean updateGroupInfoAndTips(String cmd, GroupInfo groupInfo, MessageInfo messageInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateGroupInfoAndTips groupInfo: " + groupInfo + ", messageInfo: " + (messageInfo == null ? "null" : messageInfo));
        }
        String groupId = groupInfo.getChannelId();


        int group_channelType = groupInfo.getChannelType();
        ChannelInfoWrapper controller;
        // With the switch off, an alliance management group is looked up as a plain GROUP channel,
        // yet its deleted flag is still set below because that step checks only the type.
        if (SwitchManager.get().isSDKVersionAllianceManagerGroupEnable() && group_channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
            controller = ChannelManager.getInstance().getChannelInfoWrapper(groupId, ChannelType.ALLIANCE_MANAGEMENT_GROUP);
        } else {
            controller = ChannelManager.getInstance().getChannelInfoWrapper(groupId, ChannelType.GROUP);
        }
        if (controller == null || controller.channelInfo == null) {
            return false;
        }
        controller.channelInfo.setGroupOwner(groupInfo.getFounder());
        controller.channelInfo.setGroupName(groupInfo.getName());
        if (SwitchManager.get().isBeInvitedEnable()) {
            controller.channelInfo.setRefuseUserIds(groupInfo.getRefuseUserIds());
            // Ineligible user ids are replaced only when both the invite switch and this tips
            // switch are on.
            if (SwitchManager.get().isIneligibleUserInvitedTipsEnable()) {
                controller.channelInfo.setIneligibleUserIds(groupInfo.getIneligibleUserIds());
            }
        }

        // Missing or empty member data leaves the existing member list untouched.
        updateGroupMembers(controller, groupInfo);

        if (group_channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
            updateAllianceManagementGroup(cmd, controller, groupInfo, messageInfo);
        }

        // With this switch off, the managers, permissions, rules and selected senders keep their
        // previous values.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            controller.channelInfo.setManagers(groupInfo.getManagers());
            controller.channelInfo.setPermissionInfo(groupInfo.getPermissions());
            controller.channelInfo.setRules(groupInfo.getRules());
            controller.channelInfo.setSelectedUsersCanSendMessage(groupInfo.getSelectedUsersCanSendMessage());
        }

        // Only one save path runs: the database write when there is no message, otherwise the
        // wrapper and channel-list updates driven by the message.
        if (messageInfo == null) {
            ECKDBManager.getInstance().getChannelDB().updateChannel(controller.channelInfo);
        } else {
            controller.handleServerPushMessageInfo(messageInfo);
            ChannelManager.getInstance().updateChannelListWithLatestMessageInfo(messageInfo);
        }
        return true;
    }

    /**
     * Entries with a null UserInfo are skipped and left out of the list, so {"a": infoA, "b":
     * null} yields ["a"]. A missing or empty map returns early, so a push without member data
     * cannot clear the list.
     */
    protected static void updateGroupMembers(ChannelInfoWrapper controller, GroupInfo groupInfo) {

        if (groupInfo.getMembers() == null || groupInfo.getMembers().isEmpty()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "GroupInfo not has members, groupInfo: " + groupInfo);
            }
            return;
        }
        List<String> members = new ArrayList<>(groupInfo.getMembers().size());
        for (Map.Entry<String, UserInfo> entry : groupInfo.getMembers().entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            UserManager.getInstance().updateOrInsertUserInfo(entry.getValue());
            members.add(entry.getKey());
        }
        controller.channelInfo.setMembers(members);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateGroupMembers members: " + Arrays.toString(members.toArray()));
        }
    }

    protected void updateAllianceManagementGroup(String cmd, ChannelInfoWrapper controller, GroupInfo groupInfo, MessageInfo messageInfo) {
        // Disband always marks the channel deleted. Kick or quit marks it deleted only when the
        // message sender is the current user, so current user "u1" gives deleted for sender "u1"
        // and not deleted for sender "u2". Any other command, or kick or quit with no message
        // (sender ""), clears the flag.
        if ("push.group_v2.disband".equals(cmd)) {
            controller.channelInfo.setDeleted(true);
        } else if ("push.group_v2.kick".equals(cmd) || "push.group_v2.quit".equals(cmd)) {
            String senderUserId = messageInfo == null ? "" : messageInfo.getSenderUserId();
            String currentUserId = UserManager.getInstance().getCurrentUserId();
            if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(senderUserId)) {
                controller.channelInfo.setDeleted(true);
            } else {
                controller.channelInfo.setDeleted(false);
            }
        } else {
            controller.channelInfo.setDeleted(false);
        }
    }

    /**
     * True for GROUP, and for alliance management groups only when the switch is on, matching the
     * lookup choice in updateGroupInfoAndTips.
     */
    protected boolean isSupportChannelType(int channelType) {
        return channelType == ChannelType.GROUP.value() || (channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value() && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable());
    }

}
