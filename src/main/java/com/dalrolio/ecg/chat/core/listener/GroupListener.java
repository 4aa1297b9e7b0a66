package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

/**
 * Callbacks for group operations. Create, invite and kick each have a Fail counterpart that
 * receives an ErrorResponse instead of the success callback's arguments.
 */
public interface GroupListener {

    void onGroupCreate(String conversationId, ChannelType conversationType,
                              String groupName, List<String> memberIds);

    /**
     * The V1 variants take member ids as one String plus continent and level lists, where the
     * plain variants take a list of user ids.
     */
    void onGroupCreateV1(String memberIds, ChannelType conversationType,
                         String groupName, List<String> continent, List<String> level);

    void onGroupCreateFail(ErrorResponse error);

    void onGroupInvite(String memberIds, String groupId,
                              List<String> joinUserIds);

    void onGroupInviteV1(String memberIds, String groupId,
                         List<String> continent, List<String> level);

    void onGroupInviteFail(ErrorResponse error);

    void onGroupKick(String channelId, String targetUserId);

    void onGroupKickFail(ErrorResponse error);

    void onGroupQuit(String groupId);

    void onGroupRename(String groupId, String newName);

    void onGroupRulesUpdate(String channelId);

    void onGroupManagersAdd(String channelId);

    void onGroupManagersDel(String channelId);

    void onGroupUsersCanSpeakAdd(String channelId);

    void onGroupUsersCanSpeakDel(String channelId);

    void modifyFounder(String userId, String channelId);

}
