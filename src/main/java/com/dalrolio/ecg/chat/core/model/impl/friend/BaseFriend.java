/*
 * Adapts a UserInfo to IFriend. Getters read the wrapped user, and several fall back to an empty
 * string, 0 or null when it is null; the name methods build display strings from server id,
 * alliance name and user name. isNpc matches the friend id against the configured system user ids.
 * Static wrap methods choose Friend, MemberFriend, ShieldFriend or NewFriend.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;

import java.util.List;

public abstract class BaseFriend implements IFriend<UserInfo> {
    protected static final String DEFAULT_NAME = "";
    protected UserInfo friend;

    public BaseFriend(UserInfo userInfo) {
        this.friend = userInfo;
    }

    @Override
    public UserInfo getFriend() {
        return friend;
    }

    @Override
    public String getFriendId() {
        return friend.getUserId();
    }

    @Override
    public String getName() {
        // A null user and a null or empty user name both give DEFAULT_NAME, so this never returns
        // null.
        return (friend == null || TextUtils.isEmpty(friend.getUserName())) ? DEFAULT_NAME : friend.getUserName();
    }

    @Override
    public String getAllianceName() {
        return friend == null ? "" : friend.getAllianceName();
    }

    @Override
    public String getAllianceId() {
        return friend == null ? "" : friend.getAllianceId();
    }

    @Override
    public String getKvkId() {
        return friend == null ? "" : friend.getKvkId();
    }

    @Override
    public int getServerId() {
        return friend == null ? 0 : friend.getServerId();
    }

    @Override
    public String getAllianceAndUserName() {
        // Example: alliance ABC and user Bob give "[ABC] Bob"; with no alliance name the result is
        // "Bob"; with no user name it is the empty default even when an alliance is set.
        if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
            return DEFAULT_NAME;
        }
        if (TextUtils.isEmpty(friend.getAllianceName())) {
            return friend.getUserName();
        }
        return "[" + friend.getAllianceName() + "] " + friend.getUserName();
    }

    @Override
    public String getServerIdAllianceAndUserName() {
        if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
            return DEFAULT_NAME;
        }
        StringBuilder builder = new StringBuilder();
        // Example: server 12, alliance ABC and user Bob give "#12[ABC] Bob", with no space after
        // the server id; a server id of 0 or less drops the "#" part.
        if (friend.getServerId() > 0) {
            builder.append("#").append(friend.getServerId());
        }
        if (!TextUtils.isEmpty(friend.getAllianceName())) {
            builder.append("[").append(friend.getAllianceName()).append("] ");
        }
        builder.append(friend.getUserName());
        return builder.toString();
    }

    @Override
    public String getServerIdAndUserName() {
        if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
            return DEFAULT_NAME;
        }
        String userName = friend.getUserName();
        StringBuilder builder = new StringBuilder();
        // 避免userName 已经包含 serverId 的情况下导致 serverId 重复问题，导致 #1234_#1234_userName
        if (userName.contains(friend.getServerId() + "_")) {
            builder.append("#");
        } else if (friend.getServerId() > 0) {
            builder.append("#").append(friend.getServerId()).append("_");
        }
        builder.append(userName);
        return builder.toString();
    }

    @Override
    public int getAllianceRank() {
        return friend == null ? 0 : friend.getAllianceRank();
    }

    @Override
    public boolean isNpc() {
        // Goes through getFriendId, so channel subclasses that override it test their channel id
        // instead of the user's id.
        return isHideUserById(getFriendId());
    }

    private boolean isHideUserById(String uid) {
        // Fetched from the config on every call; a null or empty list means nobody is treated as a
        // system user.
        final List<String> systemUserIds = ChatApiManager.getInstance().getConfigManager().getConfig().getSystemUserIds();
        if (systemUserIds != null && systemUserIds.size() > 0) {
            if (systemUserIds.contains(uid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public UserExtraInfo getExtraInfo() {
        return friend == null ? null : friend.getExtra();
    }

    @Override
    public String toString() {
        return getName();
    }

    public static IFriend wrap(UserInfo friend) {
        return wrap(friend, false);
    }

    public static IFriend wrap(UserInfo friendInfo, boolean isMember) {
        // isMember true gives MemberFriend, which keeps all base defaults; false gives Friend,
        // whose isAccept is true.
        if (isMember) {
            return new MemberFriend(friendInfo);
        }
        return new Friend(friendInfo);
    }

    public static IFriend wrapShield(UserInfo friendInfo) {
        return new ShieldFriend(friendInfo);
    }

    public static IFriend wrapNew(UserInfo friendInfo) {
        return new NewFriend(friendInfo);
    }

    // MARK:子类实现
    @Override
    public boolean isShield() {
        // Defaults for relationship state and actions: the flags are false, the actions do nothing
        // and getVip returns null until a subclass overrides them.
        return false;
    }

    @Override
    public boolean isAccept() {
        return false;
    }

    @Override
    public void acceptFriend() {

    }

    @Override
    public void refuseFriend() {

    }

    @Override
    public void unShieldFriend() {
    }

    @Override
    public void shieldFriend() {
    }

    @Override
    public String getVip() {
        return null;
    }

    @Override
    public boolean isSVip() {
        return false;
    }

}
