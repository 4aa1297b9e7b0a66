/*
 * Shared implementation of IGroup over a ChannelInfoWrapper: read methods pull the channel id,
 * name, rules and the member, manager and speaker id lists from the wrapped ChannelInfo, turning
 * ids into IFriend objects through UserManager. Permission checks combine a per-channel-type
 * capability from CapabilityHelper with a per-group role check from GroupHelper, and SwitchManager
 * flags choose which role check applies. Mutating methods validate their input, some also call the
 * matching permission check, then forward the request with getChannelId() to the group manager
 * from ChatApiManager, which reports back through the given observer. Subclasses supply
 * getChannelType() and may override getName() and getMembers().
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroup implements IGroup<ChannelInfoWrapper> {

    private final String TAG = "BaseGroup";
    /**
     * May be null: the no-argument GlobalGroup and LocalGroup constructors pass null, so the read
     * methods check both it and its channelInfo before use.
     */
    protected ChannelInfoWrapper group;

    public BaseGroup(ChannelInfoWrapper group) {
        this.group = group;
    }

    @Override
    public ChannelInfoWrapper getGroup() {
        return group;
    }

    @Override
    public String getChannelId() {
        if (group != null && group.channelInfo != null) {
            return group.channelInfo.getChannelId();
        }
        return null;
    }

    @Override
    public String getName() {
        if (group != null && group.channelInfo != null) {
            return group.channelInfo.getGroupName();
        }
        return null;
    }

    @Override
    public ChannelInfo getChannelInfo() {
        if (group != null && group.channelInfo != null) {
            return group.channelInfo;
        }
        return null;
    }

    @Override
    public boolean hasMember() {
        // Built on getMembers(), so a subclass that returns an empty list or null there reports no
        // members without overriding this.
        List<IFriend> iFriendList = getMembers();
        return iFriendList != null && !iFriendList.isEmpty();
    }

    @Override
    public List<IFriend> getMembers() {
        // Each member id is resolved through UserManager and kept only if UserUtil.check accepts
        // it. Order follows the channel list, and a repeated id yields a repeated entry. Returns
        // an empty list, never null, when there is no group, no channel info or no member list.
        List<IFriend> result = new ArrayList<>();

        if (group != null && group.channelInfo != null) {
            ChannelInfo channelInfo = group.channelInfo;
            if (channelInfo.getMembers() != null && !channelInfo.getMembers().isEmpty()) {
                for (String userId : channelInfo.getMembers()) {
                    UserInfo info = UserManager.getInstance().getUser(userId);
                    if (UserUtil.check(info)) {
                        result.add(BaseFriend.wrap(info, true));
                    }
                }
            }
        }

        return result;
    }

    @Override
    public List<IFriend> getManagers() {
        List<IFriend> result = new ArrayList<>();

        if (group != null && group.channelInfo != null) {
            ChannelInfo channelInfo = group.channelInfo;
            if (channelInfo.getManagers() != null && !channelInfo.getManagers().isEmpty()) {
                // Same resolution as getMembers, applied to the manager id list.
                for (String userId : channelInfo.getManagers()) {
                    UserInfo info = UserManager.getInstance().getUser(userId);
                    if (UserUtil.check(info)) {
                        result.add(BaseFriend.wrap(info, true));
                    }
                }
            }
        }

        return result;
    }

    @Override
    public RuleInfo getRuleInfo() {
        if (group != null && group.channelInfo != null) {
            return group.channelInfo.getRules();
        } else {
            return null;
        }
    }

    @Override
    public List<IFriend> getUsersCanSpeak() {
        List<IFriend> result = new ArrayList<>();
        if (this.group != null
                && this.group.channelInfo != null) {
            ChannelInfo channelInfo = this.group.channelInfo;

            if (channelInfo.getSelectedUsersCanSendMessage() != null
                    && !channelInfo.getSelectedUsersCanSendMessage().isEmpty()) {
                // Same resolution as getMembers, applied to the ids allowed to send messages.
                for (String userId : channelInfo.getSelectedUsersCanSendMessage()) {
                    UserInfo info = UserManager.getInstance().getUser(userId);
                    if (UserUtil.check(info)) {
                        result.add(BaseFriend.wrap(info, true));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean addMemberEnable() {
        // With the group info permission switch on, the per-group add permission from GroupHelper
        // decides. Otherwise any member may add if the second switch is on, and only the owner may
        // if it is off. In every branch the channel type must also allow adding. Example: both
        // switches off and the user is not the owner, so capability true && isGroupOwner false
        // gives false. Once the capability check passes, the GroupHelper calls read
        // group.channelInfo, so they need a non-null wrapper and channel info.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            return CapabilityHelper.addMemberEnable(getChannelType())
                    && GroupHelper.isGroupAddMemberEnable(group.channelInfo.getChannelId());
        } else {
            if (SwitchManager.get().isGroupNormalPeopleAddMemberEnable()) {
                return CapabilityHelper.addMemberEnable(getChannelType());
            } else {
                return CapabilityHelper.addMemberEnable(getChannelType())
                        && GroupHelper.isGroupOwner(group.channelInfo.getChannelId());
            }
        }
    }

    @Override
    public boolean deleteMemberEnable() {
        // Follows addMemberEnable without the normal-people branch: the per-group kick permission
        // applies when the switch is on, and ownership applies otherwise.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            return CapabilityHelper.addMemberEnable(getChannelType())
                    && GroupHelper.isGroupKickMemberEnable(group.channelInfo.getChannelId());
        } else {
            return CapabilityHelper.addMemberEnable(getChannelType())
                    && GroupHelper.isGroupOwner(group.channelInfo.getChannelId());
        }
    }

    @Override
    public boolean modifyFounderEnable() {
        // Needs both the channel type capability and group ownership, and no switch is consulted.
        return CapabilityHelper.modifyFounderEnable(getChannelType())
                && GroupHelper.isGroupOwner(group.channelInfo.getChannelId());
    }

    @Override
    public void addMember(String uid, ChatTransportObserver observer) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Checked here and again inside addMembers, so the permission is evaluated twice on this
        // path.
        if (!addMemberEnable()) {
            return;
        }
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        // An empty group name is passed on the single-user path.
        addMembers("", uids, observer);
    }

    @Override
    public void addMembers(String groupName, List<String> usersId, ChatTransportObserver observer) {
        // Null or empty lists are dropped silently, and the observer is never called.
        if (usersId == null || usersId.isEmpty()) {
            return;
        }
        if (!addMemberEnable()) {
            return;
        }
        ChatApiManager.getInstance().getGroupManager().addMembers(groupName, getChannelId(), usersId, observer);
    }

    @Override
    public void deleteMembers(String groupName, List<String> users, ChatTransportObserver observer) {
        // Only the list is validated before the request goes to the group manager.
        if (users == null || users.isEmpty()) {
            return;
        }
        ChatApiManager.getInstance().getGroupManager().deleteMembers(groupName, getChannelId(), users, observer);
    }

    @Override
    public void addManagers(List<String> usersId, ChatTransportObserver observer) {
        if (usersId == null || usersId.isEmpty()) {
            return;
        }
        ChatApiManager.getInstance().getGroupManager().addManagers(getChannelId(), usersId, observer);
    }

    @Override
    public void deleteManagers(List<String> users, ChatTransportObserver observer) {
        if (users == null || users.isEmpty()) {
            return;
        }
        ChatApiManager.getInstance().getGroupManager().deleteManagers(getChannelId(), users, observer);
    }

    @Override
    public void addUsersCanSpeak(List<String> usersId, ChatTransportObserverImpl observer) {
        if (usersId == null || usersId.isEmpty()) {
            return;
        }
        ChatApiManager.getInstance().getGroupManager().addUsersCanSpeak(getChannelId(), usersId, observer);
    }

    @Override
    public void deleteUsersCanSpeak(List<String> usersId, ChatTransportObserverImpl chatTransportObserver) {
        if (usersId == null || usersId.isEmpty()) {
            return;
        }
        ChatApiManager.getInstance().getGroupManager().deleteUsersCanSpeak(getChannelId(), usersId, chatTransportObserver);
    }

    @Override
    public void modifyFounder(String groupId, String userId, ChatTransportObserver observer) {
        // Targets the groupId argument rather than this group's channel id. Returns without
        // calling the observer when either id is empty.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
            return;
        }

        ChatApiManager.getInstance().getGroupManager().modifyFounder(groupId, userId, observer);
    }

    @Override
    public boolean renameEnable() {
        // Same switch pattern as deleteMemberEnable, using the rename capability and the per-group
        // rename permission.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            return CapabilityHelper.renameEnable(getChannelType())
                    && GroupHelper.isGroupRenameEnable(group.channelInfo.getChannelId());
        } else {
            return CapabilityHelper.renameEnable(getChannelType())
                    && GroupHelper.isGroupOwner(group.channelInfo.getChannelId());
        }
    }

    @Override
    public boolean onlyOwnerAndAdminCanAddMembersEnable() {
        // Reads the group's setting from GroupHelper by channel id, so it needs a non-null group
        // and channelInfo.
        return GroupHelper.onlyOwnerAndAdminCanAddMembersEnable(group.channelInfo.getChannelId());
    }

    @Override
    public boolean onlyOwnerAndAdminCanRenameEnable() {
        return GroupHelper.onlyOwnerAndAdminCanRenameEnable(group.channelInfo.getChannelId());
    }

    @Override
    public void renameGroup(String newGroupName, ChatTransportObserver chatTransportObserver) {
        // Does nothing, and the observer is not called, when renaming is not allowed or the new
        // name is empty.
        if (renameEnable() && !TextUtils.isEmpty(newGroupName)) {
            ChatApiManager.getInstance().getGroupManager().renameGroup(getChannelId(), newGroupName, chatTransportObserver);
        }
    }

    @Override
    public boolean quitEnable() {
        return CapabilityHelper.quiteEnable(getChannelType());
    }

    @Override
    public void quitGroup(ChatTransportObserver observer) {
        // Allowed or refused by channel type alone, through CapabilityHelper.
        if (quitEnable()) {
            ChatApiManager.getInstance().getGroupManager().quitGroup(getChannelId(), observer);
        }
    }

    @Override
    public void updateRules(RuleInfo rules, ChatTransportObserver chatTransportObserver) {
        // Forwarded without validation, and the channel type is sent along with the id and the
        // rules.
        ChatApiManager.getInstance().getGroupManager().updateRules(getChannelId(), getChannelType(), rules, chatTransportObserver);
    }

}
