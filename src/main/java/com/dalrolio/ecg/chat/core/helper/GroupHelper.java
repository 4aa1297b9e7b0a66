/*
 * Builds display strings for group chats and answers yes/no questions about group channels:
 * channel kind, ownership, and whether renaming, inviting or kicking is allowed. Channel-based
 * checks fetch the GROUP-typed wrapper for the channel id from ChannelManager and read its
 * channelInfo, while UserManager supplies the current user id and user records. Each of these
 * checks returns false when the wrapper, its channelInfo, or the permission or rule object it
 * needs is absent. The add-member and kick-member checks call the owner check first and only fall
 * back to the stored permission when the current user does not own the group.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.PermissionType;
import com.dalrolio.ecg.chat.core.model.RuleType;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GroupHelper {

    /**
     * Joins the keys of the group's member map with "_" in the map's iteration order, so the
     * result is only as stable as that map's ordering; a null group or null member map gives "".
     */
    public static String generateGroupMember(GroupInfo groupInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        if (groupInfo != null && groupInfo.getMembers() != null) {
            for (Map.Entry<String, UserInfo> entry : groupInfo.getMembers().entrySet()) {
                // Members mapped to a null UserInfo are left out, e.g. {a: user, b: null, c: user}
                // yields "a_c".
                if (entry.getValue() == null) {
                    continue;
                }

                // A separator goes in only once something has been written, so there is never a
                // leading "_".
                if (!TextUtils.isEmpty(stringBuffer)) {
                    stringBuffer.append("_");
                }
                stringBuffer.append(entry.getKey());
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Builds a comma-separated list of known user names for the given ids, keeping list order;
     * null or empty input gives "".
     */
    public static String generateGroupName(List<String> userIds) {
        StringBuffer stringBuffer = new StringBuffer();
        if (userIds == null || userIds.isEmpty()) {
            return stringBuffer.toString();
        }

        for (int i = 0; i < userIds.size(); i++) {
            String userId = userIds.get(i);
            // Ids failing UserUtil.check are skipped before any lookup, as are users the lookup
            // rejects and users with an empty name.
            if (!UserUtil.check(userId)) {
                continue;
            }

            UserInfo userInfo = UserManager.getInstance().getUser(userId);
            if (!UserUtil.check(userInfo)) {
                continue;
            }
            if (TextUtils.isEmpty(userInfo.getUserName())) {
                continue;
            }
            stringBuffer.append(userInfo.getUserName()).append(",");
        }
        // Each appended piece is a non-empty name plus ",", so any output has length of at least 2
        // and this only strips the trailing comma, e.g. "Ann,Bo," becomes "Ann,Bo".
        if (stringBuffer.length() > 1) {
            return stringBuffer.substring(0, stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    /**
     * 是否是用户自建群
     *
     * @param channelInfoWrapper
     * @return
     */
    public static boolean isGroup(ChannelInfoWrapper channelInfoWrapper) {
        // Besides the GROUP type, a non-empty group name is required, so a GROUP channel without a
        // name counts as false.
        return channelInfoWrapper != null && channelInfoWrapper.channelInfo != null
                && channelInfoWrapper.channelInfo.getChannelType() != null
                && channelInfoWrapper.channelInfo.getChannelType() == ChannelType.GROUP
                && !TextUtils.isEmpty(channelInfoWrapper.channelInfo.getGroupName());
    }

    /**
     * Compares the given user id with the stored group owner; StringUtils.equals treats two nulls
     * as equal, so a null id matches a group whose owner is null.
     */
    public static boolean isGroupOwnerNew(String userId, String channelId) {
        boolean result = false;
        ChannelInfoWrapper groupChannelController = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        if (groupChannelController != null && groupChannelController.channelInfo != null) {
            result = StringUtils.equals(userId, groupChannelController.channelInfo.getGroupOwner());
        }

        return result;
    }

    /**
     * Same owner comparison as isGroupOwnerNew, but always against the currently signed-in user's
     * id.
     */
    public static boolean isGroupOwner(String channelId) {
        boolean result = false;
        ChannelInfoWrapper groupChannelController = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        if (groupChannelController != null && groupChannelController.channelInfo != null) {
            result = StringUtils.equals(UserManager.getInstance().getCurrentUserId(), groupChannelController.channelInfo.getGroupOwner());
        }
        return result;
    }

    /**
     * 是否是联盟管理群
     *
     * @param channelInfoWrapper
     * @return
     */
    public static boolean isAllianceManagementGroup(ChannelInfoWrapper channelInfoWrapper) {
        // Only the channel type decides this; unlike isGroup, no group name is needed.
        return channelInfoWrapper != null && channelInfoWrapper.channelInfo != null
                && channelInfoWrapper.channelInfo.getChannelType() != null
                && channelInfoWrapper.channelInfo.getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP;
    }

    /**
     * 判断有没有修改群的设置
     *
     * @param channelId
     */
    public static boolean isGroupRenameEnable(String channelId) {
        // True only when the stored rename status equals the value of PermissionType.YES; any
        // other status gives false.
        boolean renameEnable = false;
        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null && channelInfoWrapper.channelInfo.getPermissionInfo() != null) {
            renameEnable = channelInfoWrapper.channelInfo.getPermissionInfo().getRenameStatus() == PermissionType.YES.value();
        }

        return renameEnable;
    }

    /**
     * 判断是否能加人
     *
     * @param channelId
     * @return
     */
    public static boolean isGroupAddMemberEnable(String channelId) {
        // The owner may always add members, regardless of the stored invite permission.
        if (GroupHelper.isGroupOwner(channelId)) {
            return true;
        }
        boolean addMemberEnable = false;
        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null && channelInfoWrapper.channelInfo.getPermissionInfo() != null) {
            addMemberEnable = channelInfoWrapper.channelInfo.getPermissionInfo().getInviteStatus() == PermissionType.YES.value();
        }

        return addMemberEnable;
    }

    /**
     * 判断是否能踢人
     *
     * @param channelId
     * @return
     */
    public static boolean isGroupKickMemberEnable(String channelId) {
        // The owner may always remove members; everyone else depends on the kick status matching
        // PermissionType.YES.
        if (GroupHelper.isGroupOwner(channelId)) {
            return true;
        }
        boolean kickMemberEnable = false;
        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null && channelInfoWrapper.channelInfo.getPermissionInfo() != null) {
            kickMemberEnable = channelInfoWrapper.channelInfo.getPermissionInfo().getKickStatus() == PermissionType.YES.value();
        }

        return kickMemberEnable;
    }

    /**
     * 判断对群邀请成员的操作权限是否仅群主管理员可用
     *
     * @param channelId
     * @return
     */
    public static boolean onlyOwnerAndAdminCanAddMembersEnable(String channelId) {
        // Reads the invite rule from the channel rules rather than the permission info, and is
        // true only when it equals RuleType.OWNER_ADMIN's value.
        boolean result = false;
        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        if (channelInfoWrapper != null
                && channelInfoWrapper.channelInfo != null
                && channelInfoWrapper.channelInfo.getRules() != null) {
            result = channelInfoWrapper.channelInfo.getRules().getInviteRule() == RuleType.OWNER_ADMIN.value();
        }

        return result;
    }

    /**
     * 判断群信息的编辑权限是否仅群主和管理员可用
     *
     * @param channelId
     * @return
     */
    public static boolean onlyOwnerAndAdminCanRenameEnable(String channelId) {
        // Mirrors the invite-rule check but reads the rename rule, again true only for
        // RuleType.OWNER_ADMIN's value.
        boolean result = false;
        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        if (channelInfoWrapper != null
                && channelInfoWrapper.channelInfo != null
                && channelInfoWrapper.channelInfo.getRules() != null) {
            result = channelInfoWrapper.channelInfo.getRules().getRenameRule() == RuleType.OWNER_ADMIN.value();
        }

        return result;
    }
}
