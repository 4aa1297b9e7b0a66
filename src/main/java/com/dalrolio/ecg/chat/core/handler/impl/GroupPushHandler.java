/*
 * Applies server pushes about group changes to local state. handlerMessage parses each push into a
 * GroupEntry that pairs the group's GroupInfo with the message that triggered it. Entries without
 * GroupInfo, without a channel id or not of plain group type are dropped. Quit and disband pushes
 * sent by the current user are skipped, and the rest go to the inherited updateGroupInfoAndTips.
 * Static helpers copy server group data, given as a raw map or a GroupInfo, into the channel
 * cached by ChannelManager and write it through the channel DB. They do nothing when that channel
 * is not cached.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.dalrolio.ecg.chat.core.handler.model.ChatPushCmd;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.PermissionInfo;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class GroupPushHandler extends GroupHandler implements
        ChatMessageHandler {

    private static final String TAG = "GroupPushHandler";

    @Override
    public void handlerMessage(String strCmd, JsonObject jsonObj, String strMessage) {
        // Failures are swallowed and logged only under debug logging.
        try {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "handlerMessage: " + strMessage + ", \nhandler: "
                        + this);

            ChatPushCmd<GroupEntry> chatPushCmd = JSONHelper.fromJson(
                    jsonObj,
                    new TypeToken<ChatPushCmd<GroupEntry>>() {
                    }.getType());

            if (chatPushCmd == null) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage chatPushCmd: " + chatPushCmd);
            }
            onHandlerGroupPush(strCmd, chatPushCmd);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable())
                SDKLog.e(TAG, "handlerMessage err:", e);
        }
    }

    /**
     * Public entry for an already parsed push. It accepts only ChannelType.GROUP, unlike the
     * static helpers, which also handle alliance-management groups.
     */
    public void onHandlerGroupPush(String strCmd, ChatPushCmd<GroupEntry> chatPushCmd) {
        GroupEntry groupEntry = chatPushCmd.getData();
        if (groupEntry == null) {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "Group Entry is null");
            return;
        }
        if (groupEntry.groupInfo == null) {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "GroupInfo is null");
            return;
        }

        String strChannelId = groupEntry.groupInfo.getChannelId();
        int channelType = groupEntry.groupInfo.getChannelType();
        if (TextUtils.isEmpty(strChannelId) || channelType != ChannelType.GROUP.value()) {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "GroupInfo channelId(" + strChannelId + ") is null or" +
                        " channelType(" + channelType + ") not group. ");
            return;
        }
        onHandlerGroupPush(strCmd, groupEntry.groupInfo, groupEntry.message);


    }

    private void onHandlerGroupPush(String strCmd, GroupInfo groupInfo, MessageInfo messageInfo) {

        // The filter runs before any update, so an ignored push leaves both local data and tips
        // untouched.
        if (isIgnoreCmd(strCmd, groupInfo, messageInfo)) {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "Ignore cmd: " + strCmd + ", groupInfo: " + groupInfo +
                        ", messageInfo: " + messageInfo);
            return;
        }
        updateGroupInfoAndTips(strCmd, groupInfo, messageInfo);
    }

    /***
     * 忽略某些cmd,比如是有关自己操作的话退群，解散群
     *
     * @param strCmd
     * @param groupInfo
     * @param messageInfo
     * @return
     */
    private boolean isIgnoreCmd(String strCmd, GroupInfo groupInfo, MessageInfo messageInfo) {
        // Only quit and disband are filtered: the current user's own quit or disband is skipped,
        // while the same push from another member is processed.
        if ("push.group_v2.quit".equals(strCmd)
                || "push.group_v2.disband".equals(strCmd)) {
            String currentUserId = UserManager.getInstance().getCurrentUserId();
            String senderUserId = messageInfo == null ? "" : messageInfo.getSenderUserId();
            if (currentUserId != null && currentUserId.equals(senderUserId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Tests and acts in one call. A cmd that is one of the eleven listed push.group_v2 commands
     * updates the local channel at once from data.groupInfo and data.message, then returns true,
     * so calling it twice applies the update twice. Any other or empty cmd returns false and
     * changes nothing.
     */
    @Deprecated
    public static boolean isGroupPushCommand(Map<String, Object> jsonMap) {
        String gvgCommand = ECKSafe.stringForMapKey(jsonMap, "cmd");
        if (TextUtils.isEmpty(gvgCommand)) {
            return false;
        }
        if (gvgCommand.equals("push.group_v2.create")
                || gvgCommand.equals("push.group_v2.modifyname")
                || gvgCommand.equals("push.group_v2.invite")
                || gvgCommand.equals("push.group_v2.kick")
                || gvgCommand.equals("push.group_v2.quit")
                || gvgCommand.equals("push.group_v2.disband")
                || gvgCommand.equals("push.group_v2.updateRules")
                || gvgCommand.equals("push.group_v2.managersDel")
                || gvgCommand.equals("push.group_v2.managersAdd")
                || gvgCommand.equals("push.group_v2.selectedUsersCanSendMessageAdd")
                || gvgCommand.equals("push.group_v2.selectedUsersCanSendMessageDel")) {
            Map<String, Object> infoMap = ECKSafe.mapForMapKey(jsonMap, "data");
            Map<String, Object> message = ECKSafe.mapForMapKey(infoMap, "message");
            Map<String, Object> groupInfoMap = ECKSafe.mapForMapKey(infoMap, "groupInfo");
            updateLocalChannelInfoByServerData(groupInfoMap, message, gvgCommand);
            return true;
        }
        return false;
    }

    /**
     * Passes no message and no command. With a null command the alliance-management delete branch
     * below is skipped, and the channel is always updated.
     */
    public static void updateLocalChannelInfoByServerData(Map<String, Object> groupInfoMap) {
        updateLocalChannelInfoByServerData(groupInfoMap, null, null);
    }

    public static void updateLocalChannelInfoByServerData(Map<String, Object> groupInfoMap, Map<String, Object> message, String strCmd) {
        if (groupInfoMap == null) {
            return;
        }
        String strChannelId = ECKSafe.stringForMapKey(groupInfoMap, "channelId");
        if (TextUtils.isEmpty(strChannelId)) {
            return;
        }
        // A type other than plain group is only logged; processing goes on so alliance-management
        // groups can still be handled below.
        int channelType = ECKSafe.intForMapKey(groupInfoMap, "channelType");
        if (channelType != ChannelType.GROUP.value()) {
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "changeName服务器返回的普通群聊Channel Type和本地定义的不一样？服务器:" + channelType + "，本地:" + ChannelType.GROUP.value());
        }
        ChannelInfoWrapper channelInfoWrapper;
        // The cache is keyed by type. The alliance-management type is used only when its switch is
        // on and the server reports that type; every other type, unknown ones included, is looked
        // up as a plain group.
        if (SwitchManager.get().isSDKVersionAllianceManagerGroupEnable() && channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(strChannelId, ChannelType.ALLIANCE_MANAGEMENT_GROUP);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(strChannelId, ChannelType.GROUP);
        }

        // Nothing happens when the channel is not already cached; server data never creates a
        // channel here.
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            // Owner and name are written without checking that the keys exist in the map.
            channelInfoWrapper.channelInfo.setGroupOwner(ECKSafe.stringForMapKey(groupInfoMap, "founder"));
            channelInfoWrapper.channelInfo.setGroupName(ECKSafe.stringForMapKey(groupInfoMap, "name"));
            updateGroupMembers(channelInfoWrapper, groupInfoMap);
            // Managers, the list of users allowed to speak, permissions and rules are synced only
            // with this switch on. Empty or absent permissions and rules maps keep the cached
            // values.
            if (SwitchManager.get().isGroupInfoPermissionEnable()) {
                channelInfoWrapper.channelInfo.setManagers(ECKSafe.arryListForMapKey(groupInfoMap, "managers"));
                channelInfoWrapper.channelInfo.setSelectedUsersCanSendMessage(ECKSafe.arryListForMapKey(groupInfoMap, "selectedUsersCanSendMessage"));

                Map<String, Object> permissions = ECKSafe.mapForMapKey(groupInfoMap, "permissions");
                if (permissions != null && !permissions.isEmpty()) {
                    // The map is turned into a JSONObject and then its string form, so JSONHelper
                    // can bind it to the typed PermissionInfo; rules take the same path below.
                    JSONObject jsonObject = ECKMapJsonUtil.jsonObjectForMap(permissions);
                    if (jsonObject != null) {
                        PermissionInfo permissionInfo = JSONHelper.fromJson(jsonObject.toString(), PermissionInfo.class);
                        channelInfoWrapper.channelInfo.setPermissionInfo(permissionInfo);
                    }
                }
                Map<String, Object> rules = ECKSafe.mapForMapKey(groupInfoMap, "rules");
                if (rules != null && !rules.isEmpty()) {
                    JSONObject jsonObject = ECKMapJsonUtil.jsonObjectForMap(rules);
                    if (jsonObject != null) {
                        RuleInfo ruleInfo = JSONHelper.fromJson(jsonObject.toString(), RuleInfo.class);
                        channelInfoWrapper.channelInfo.setRules(ruleInfo);
                    }
                }
            }

            // For alliance-management groups with a known command, the channel's deleted flag is
            // set first and the record then goes to deleteChannel, not updateChannel. Example:
            // push.group_v2.kick whose senderUserId equals the current user gives true, while the
            // same kick sent by someone else gives false.
            if (!TextUtils.isEmpty(strCmd) && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable() && channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
                if (strCmd.equals("push.group_v2.disband")) {
                    channelInfoWrapper.channelInfo.setDeleted(true);
                } else if (strCmd.equals("push.group_v2.kick") || strCmd.equals("push.group_v2.quit")) {
                    String senderUserId = ECKSafe.stringForMapKey(message, "senderUserId");
                    String currentUserId = UserManager.getInstance().getCurrentUserId();
                    // An empty current user id never matches, so the flag is false in that case.
                    if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(senderUserId)) {
                        channelInfoWrapper.channelInfo.setDeleted(true);
                    } else {
                        channelInfoWrapper.channelInfo.setDeleted(false);
                    }
                } else {
                    channelInfoWrapper.channelInfo.setDeleted(false);
                }

                ECKDBManager.getInstance().getChannelDB().deleteChannel(channelInfoWrapper.channelInfo);
            } else {
                ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfoWrapper.channelInfo);
            }
        }
    }

    /**
     * Rebuilds the member id list from the keys of the members map and upserts each member's
     * UserInfo into UserManager along the way. Example: members {a: {...}, b: null, c: 5} yields
     * [a]. An empty members map returns early and keeps the cached list; otherwise the cached list
     * is replaced, not merged.
     */
    private static void updateGroupMembers(ChannelInfoWrapper channelInfoWrapper, Map<String, Object> groupInfoMap) {
        if (channelInfoWrapper != null && groupInfoMap != null && !groupInfoMap.isEmpty()) {
            Map<String, Object> membersMap = ECKSafe.mapForMapKey(groupInfoMap, "members");
            if (membersMap.isEmpty()) {
                return;
            }
            ArrayList<String> members = new ArrayList<>(membersMap.size());
            for (Map.Entry<String, Object> entry : membersMap.entrySet()) {
                // Each entry has its own try, so a member that fails to parse or store is logged
                // and skipped without losing the rest.
                try {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    Map<String, Object> userInfoMap = null;
                    if (entry.getValue() instanceof Map) {
                        // Only the value being a Map is checked; its key type is assumed.
                        userInfoMap = (Map<String, Object>) entry.getValue();
                    }
                    if (userInfoMap == null) {
                        continue;
                    }
                    UserInfo info = UserUtil.parse(entry.getKey(), userInfoMap);
                    UserManager.getInstance().updateOrInsertUserInfo(info);
                    // An id is added only after its user info was stored, so the member list and
                    // the user records stay in step.
                    members.add(entry.getKey());
                } catch (Exception e2) {
                    SDKLog.e(TAG, "updateGroupMembers-e:" + e2.getMessage());
                }
            }
            channelInfoWrapper.channelInfo.setMembers(members);
        }
    }

    /**
     * Same job as the map-based update, but from a typed GroupInfo, which must be non-null. It
     * always calls updateChannel and never handles the deleted flag for alliance-management
     * groups. Permission fields are copied even when they are null.
     */
    public static void updateGroupInfo(GroupInfo groupInfo) {
        String channelId = groupInfo.getChannelId();
        if (TextUtils.isEmpty(channelId)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateGroupInf groupInfo is empty!");
            }
            return;
        }
        int channelType = groupInfo.getChannelType();
        if (channelType != ChannelType.GROUP.value()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateGroupInf not group channelTpe :" + channelType);
            }
        }
        ChannelInfoWrapper channelInfoWrapper;
        if (SwitchManager.get().isSDKVersionAllianceManagerGroupEnable() && channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.ALLIANCE_MANAGEMENT_GROUP);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        }
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            channelInfoWrapper.channelInfo.setGroupOwner(groupInfo.getFounder());
            channelInfoWrapper.channelInfo.setGroupName(groupInfo.getName());
            // Passes a GroupInfo, so this resolves to the GroupInfo overload, not the map-based
            // helper above.
            updateGroupMembers(channelInfoWrapper, groupInfo);
            if (SwitchManager.get().isGroupInfoPermissionEnable()) {
                channelInfoWrapper.channelInfo.setManagers(groupInfo.getManagers());
                channelInfoWrapper.channelInfo.setSelectedUsersCanSendMessage(groupInfo.getSelectedUsersCanSendMessage());
                channelInfoWrapper.channelInfo.setPermissionInfo(groupInfo.getPermissions());
                channelInfoWrapper.channelInfo.setRules(groupInfo.getRules());
            }
            ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfoWrapper.channelInfo);
        }
    }

    /**
     * Gson target for the push's data object. Its field names match the groupInfo and message keys
     * that isGroupPushCommand reads from the same object.
     */
    static class GroupEntry {
        GroupInfo groupInfo;
        MessageInfo message;
    }

}
