/*
 * Declares chat moderation and social operations for users and messages, such as shielding,
 * banning, reporting, likes, relations, user lookup, rooms and user settings. Every method except
 * isShieldFriend returns an RxJava Single, which emits one value or one error once subscribed.
 * isShieldFriend returns a plain boolean right away. The deprecated ShieldInfo variants sit beside
 * the userId-based shieldFriend and unShieldFriend.
 */
package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.model.user.MuteParam;
import com.dalrolio.ecg.chat.model.user.UpdateSetUserSwitchParam;
import com.dalrolio.ecg.chat.model.user.UserConfigurationParams;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.model.user.UserSettingParam;
import com.dalrolio.ecg.chat.service.model.LikeMessageResponse;
import com.dalrolio.ecg.chat.service.model.LikeStatusBatchResponse;
import com.dalrolio.ecg.chat.service.model.MuteResult;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.ShieldInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;
import com.dalrolio.ecg.chat.service.model.UserRoomInfo;

import io.reactivex.Single;

import java.util.List;

public interface ChatOperationApi {

    Single<Boolean> shieldFriend(String userId);
    Single<Boolean> unShieldFriend(String userId);

    /**
     * This is synchronous, unlike its neighbours, so it returns without a network round trip in
     * the Single chain.
     */
    boolean isShieldFriend(String userId);

    /**
     * Takes a ShieldInfo object instead of a bare user id.
     */
    @Deprecated
    Single<Boolean> shieldUser(ShieldInfo shieldInfo);

    @Deprecated
    Single<Boolean> unShieldUser(ShieldInfo shieldInfo);

    Single<List<UserInfo>> queryShieldUserList(BaseUserInfo baseUserInfo);

    /**
     * Bans the target user's messages for the given duration.
     */
    Single<Boolean> banMessage(String target, long duration);
    /**
     * Takes the same BaseUserInfo type that queryShieldUserList uses.
     */
    Single<Boolean> queryUserBanInfo(BaseUserInfo baseUserInfo);
    Single<Boolean> unBanMessage(String target);
    Single<Boolean> reportPhoto(String target);
    /**
     * The channel type here is the ChannelType model, while likeMessage and unlikeMessage take a
     * raw int channelType.
     */
    Single<Boolean> reportMessage( String target,  String messageId,  String channelId,  ChannelType type);
    Single<LikeMessageResponse> likeMessage(String messageID, int channelType, String channelID);
    Single<LikeMessageResponse> unlikeMessage(String messageID, int channelType, String channelID);
    Single<MuteResult> mute(MuteParam muteParam);
    /**
     * Takes a list of message ids and returns one combined response for all of them.
     */
    Single<LikeStatusBatchResponse> batchGetLikeStatus(List<String> messageIds);
    Single<List<UserRelationInfo>> queryUserRelationList(UserRelationParams params);
    Single<Boolean> updateUserRelationList(UserRelationInfo userRelation);
    Single<IFriendList> fuzzyQueryUsers(String searchName);
    Single<List<UserRoomInfo>> getUserRooms();
    Single<String> getCardMsgStatus(List<String> gameEventIds);
    /**
     * The ids are varargs, so callers may pass zero, one or many ids, or an array.
     */
    Single<List<QueryUserInfoData>> getUserInfo(String... uids);
    Single<Boolean> uploadUserSetting(UserSettingParam userSettingParam);
    Single<Boolean> updateUserSetPushSwitch(UpdateSetUserSwitchParam param);
    /**
     * The result is the nested Configurations type, not the UserConfigurationParams that goes in.
     */
    Single<UserConfigurationParams.Configurations> userConfigurationGet(UserConfigurationParams param);
    Single<Boolean> userConfigurationSet(UserConfigurationParams param);

}
