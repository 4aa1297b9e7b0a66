/*
 * Declares the callbacks a caller implements to learn the outcome of group channel operations.
 * Create, invite and kick each have a success callback and a failure callback carrying an
 * ErrorResponse, while quit, rename, rules, manager, speaking-permission and founder changes
 * report only ids or the new value.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

public interface GroupListener {

    void onGroupCreate(String channelId, ChannelType channelType,
                              String creator, List<String> refuseUserIds);

    /**
     * The V1 variants also pass the ids of the invited users who are not eligible.
     */
    void onGroupCreateV1(String channelId, ChannelType channelType,
                         String creator, List<String> refuseUserIds, List<String> ineligibleUserIds);

    void onGroupCreateFail(ErrorResponse error);

    /**
     * members is passed as a single String, unlike the list parameters beside it.
     */
    void onGroupInvite(String channelId, String members,
                              List<String> refuseUserIds);

    void onGroupInviteV1(String channelId, String members,
                         List<String> refuseUserIds, List<String> ineligibleUserIds);

    void onGroupInviteFail(ErrorResponse error);

    void onGroupKick(String channelId, String members);

    void onGroupKickFail(ErrorResponse error);

    void onGroupQuit(String groupId);

    void onGroupRename(String groupId, String newName);

    /**
     * The rules, manager and speaking-permission callbacks carry only the channel id, so an
     * implementation must fetch the changed data itself if it needs it.
     */
    void onGroupRulesUpdate(String channelId);

    void onGroupManagersAdd(String channelId);

    void onGroupManagersDel(String channelId);

    void onGroupUsersCanSpeakAdd(String channelId);

    void onGroupUsersCanSpeakDel(String channelId);

    void modifyFounder(String channelId, String newFounder);

}
