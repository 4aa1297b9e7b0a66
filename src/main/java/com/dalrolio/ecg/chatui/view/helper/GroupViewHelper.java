/*
 * Adapts an IGroup for group screens: each query null-checks the group and converts its IFriend
 * lists into fresh IFriendView lists through BaseFriendItem.wrap. Edits such as renaming, rules,
 * members, managers, speak permission, founder change and quitting are passed straight to the
 * group with the caller's observer, and a null group is skipped silently with no callback.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class GroupViewHelper {

    /**
     * Returns an empty string for a null group or an empty name, so callers can bind the result
     * without null checks.
     */
    public CharSequence getTitle(IGroup group) {
        if (group != null && !TextUtils.isEmpty(group.getName())) {
            return group.getName();
        }
        return "";
    }

    public boolean hasMember(IGroup group) {
        return group != null && group.hasMember();
    }

    public List<IFriendView> getMembers(IGroup group) {
        if (group == null) {
            return new ArrayList<>();
        }
        List<IFriend> fromList = group.getMembers();
        List<IFriendView> toList = new ArrayList<>();
        // With the modify-founder switch on, the owner is found through GroupHelper and moved to
        // the front. If several members match, the last one wins; if none match, leaderIndex stays
        // 0 and the order is unchanged.
        if (SwitchManager.get().isModifyFounderEnable()){
            int leaderIndex = 0;
            for (int i = 0; i < fromList.size(); i++) {
                if (GroupHelper.isGroupOwnerNew(fromList.get(i).getFriendId(), group.getChannelId())){
                    leaderIndex = i;
                }
                toList.add(BaseFriendItem.wrap(fromList.get(i)));
            }
            // move the group owner to the front of the list
            if (leaderIndex > 0){
                IFriendView view = toList.remove(leaderIndex);
                toList.add(0, view);
            }
        }else {
            for (IFriend friend : fromList) {
                toList.add(BaseFriendItem.wrap(friend));
            }
        }


        return toList;

    }
    /**
     * Each call builds a new list, so changes to the result do not affect the group's own manager
     * list.
     */
    public List<IFriendView> getManagers(IGroup group){
        if (group == null) {
            return new ArrayList<>();
        }
        List<IFriend> fromList = group.getManagers();
        List<IFriendView> toList = new ArrayList<>();
        for (IFriend friend : fromList) {
            toList.add(BaseFriendItem.wrap(friend));
        }
        return toList;
    }

    public List<IFriendView> getUsersCanSpeak(IGroup group){
        if (group == null) {
            return new ArrayList<>();
        }
        List<IFriend> fromList = group.getUsersCanSpeak();
        List<IFriendView> toList = new ArrayList<>();
        for (IFriend friend : fromList) {

            toList.add(BaseFriendItem.wrap(friend));
        }
        return toList;
    }

    public boolean renameEnable(IGroup group) {
        return group != null && group.renameEnable();
    }

    public void renameGroup(IGroup group, String name, ChatTransportObserver listener) {
        // An empty or null name is dropped before reaching the group, so the observer is not
        // notified.
        if (group == null || TextUtils.isEmpty(name)) {
            return;
        }
        group.renameGroup(name, listener);
    }


    public void updateRules(IGroup group, RuleInfo info, ChatTransportObserver listener) {
        if (group == null) {
            return;
        }
        group.updateRules(info, listener);
    }

    public boolean addMemberEnable(IGroup group) {
        return group != null && group.addMemberEnable();
    }

    public boolean deleteMemberEnable(IGroup group) {
        return group != null && group.deleteMemberEnable();
    }

    public boolean quitEnable(IGroup group) {
        return group != null && group.quitEnable();
    }

    public void quitGroup(IGroup group, ChatTransportObserver listener) {
        if (group == null) {
            return;
        }
        group.quitGroup(listener);
    }

    public void addMembers(IGroup group, String channelId, List members, ChatTransportObserver listener) {
        if (group != null) {
            group.addMembers(channelId, members, listener);
        }
    }

    public void addManagers(IGroup group, List userIds, ChatTransportObserver listener){
        if (group != null) {
            group.addManagers( userIds, listener);
        }
    }
    public void deleteManagers(IGroup group, List userIds, ChatTransportObserver listener){
        if (group != null) {
            group.deleteManagers( userIds, listener);
        }
    }

    public void addUsersCanSpeak(IGroup group, List<String> userIds, ChatTransportObserverImpl listener){
        if (group != null) {
            group.addUsersCanSpeak( userIds, listener);
        }
    }
    public void deleteUsersCanSpeak(IGroup group, List<String> userIds, ChatTransportObserverImpl listener){
        if (group != null) {
            group.deleteUsersCanSpeak( userIds, listener);
        }
    }

    public void deleteMembers(IGroup group, String channelId, List members, ChatTransportObserver listener) {
        if (group != null) {
            group.deleteMembers(channelId, members, listener);
        }
    }
    public void modifyFounder(IGroup group, String channelId, String userId, ChatTransportObserver listener) {
        if (group != null) {
            group.modifyFounder(channelId, userId, listener);
        }
    }

    public void showPlayer() {
        return;
    }

    public void setAvatar(IGroup group, AvatarView view) {
        ChatUIManager.get().getAvatar().setAvatar(view, group);
    }

    /**
     * True only when getSettings yields a non-null, non-empty list; as written getSettings returns
     * a fresh empty list, so this is false.
     */
    public boolean hasSetting(IGroup group) {
        List<IChatSettingView> list = getSettings(group);
        return list != null && !list.isEmpty();
    }

    public List<IChatSettingView> getSettings(IGroup group) {
        return new ArrayList<>();
    }

    public boolean dividerEnable(IGroup group) {
        return false;
    }
}
