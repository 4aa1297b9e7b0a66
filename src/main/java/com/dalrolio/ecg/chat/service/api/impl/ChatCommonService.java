package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.alliance.model.AllianceMembersInfo;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.model.user.MuteParam;
import com.dalrolio.ecg.chat.model.user.UpdateSetUserSwitchParam;
import com.dalrolio.ecg.chat.model.user.UserConfigurationParams;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.model.user.UserSettingParam;
import com.dalrolio.ecg.chat.service.model.BanUserMessageInfo;
import com.dalrolio.ecg.chat.service.model.CardMsgStatusList;
import com.dalrolio.ecg.chat.service.model.FuzzyQueryUserParams;
import com.dalrolio.ecg.chat.service.model.LikeMessageRequest;
import com.dalrolio.ecg.chat.service.model.LikeMessageResponse;
import com.dalrolio.ecg.chat.service.model.LikeStatusBatchRequest;
import com.dalrolio.ecg.chat.service.model.LikeStatusBatchResponse;
import com.dalrolio.ecg.chat.service.model.MuteResult;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoParams;
import com.dalrolio.ecg.chat.service.model.ReportMessageInfo;
import com.dalrolio.ecg.chat.service.model.ReportUserInfo;
import com.dalrolio.ecg.chat.service.model.RequestCardMsgsBody;
import com.dalrolio.ecg.chat.service.model.RequestUserOfflineMsgs;
import com.dalrolio.ecg.chat.service.model.RequestUserRoomsBody;
import com.dalrolio.ecg.chat.service.model.ShieldInfo;
import com.dalrolio.ecg.chat.service.model.UserOfflineMsgResponse;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;
import com.dalrolio.ecg.chat.service.model.UserRoomInfo;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 聊天相关公共接口服务
 */
public interface ChatCommonService {

    /**
     * 举报用户头像
     */
    @POST("report_user_head_portrait")
    Single<Result<Void>> reportUserPhoto(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body ReportUserInfo params);

    /**
     * 查询屏蔽用户列表
     */
    @Deprecated
    @POST("shield_list")
    Single<Result<List<UserInfo>>> queryShieldUserList(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body BaseUserInfo params);

    /**
     * 查询用户禁言信息
     */
    @POST("unban_user")
    Single<Result<Void>> queryUserBanInfo(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body BaseUserInfo params);

    /**
     * 添加屏蔽用户或群组
     */
    @Deprecated
    @POST("shield_user")
    Single<Result<Void>> shieldUser(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body ShieldInfo params);

    /**
     * 取消屏蔽用户或群组
     */
    @Deprecated
    @POST("unshield_user")
    Single<Result<Void>> unShieldUser(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body ShieldInfo params);

    /**
     * 举报聊天消息
     */
    @POST("report_user_message")
    Single<Result<Void>> reportUserMessage(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body ReportMessageInfo params);

    /**
     * Like every endpoint here, this is a POST whose relative path is resolved against the
     * Retrofit base URL. The a, t and s values are sent as query parameters in declaration order,
     * and the body is serialized by the configured converter. Result<Void> carries no typed
     * payload.
     */
    @POST("ban_user")
    Single<Result<Void>> banUserMessage(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body BanUserMessageInfo params);

    /**
     * This sends a BaseUserInfo body, the same type as queryShieldUserList and queryUserBanInfo.
     */
    @POST("unban_user")
    Single<Result<Void>> unBanUserMessage(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body BaseUserInfo params);

    /**
     * like and unlike share LikeMessageRequest and LikeMessageResponse, so one request object can
     * build either call.
     */
    @POST("like")
    Single<Result<LikeMessageResponse>> likeMessage(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body LikeMessageRequest params);

    @POST("unlike")
    Single<Result<LikeMessageResponse>> unlikeMessage(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body LikeMessageRequest params);

    /**
     * Unlike ban_user, this returns a typed MuteResult instead of an empty Result.
     */
    @POST("ban_by_mod")
    Single<Result<MuteResult>> mute(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body MuteParam params);

    /**
     * One request covers many messages, matching the list parameter of
     * ChatOperationApi.batchGetLikeStatus.
     */
    @POST("like_status")
    Single<Result<LikeStatusBatchResponse>> batchGetLikeStatus(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body LikeStatusBatchRequest params);

    /**
     * The server answers with a map keyed by string, whereas
     * ChatOperationApi.queryUserRelationList exposes a List<UserRelationInfo>.
     */
    @POST("user_relation_get")
    Single<Result<Map<String, UserRelationInfo>>> queryUserRelationList(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body UserRelationParams params);

    /**
     * This sends a single UserRelationInfo, the same type as the values in the user_relation_get
     * map.
     */
    @POST("user_relation_set")
    Single<Result<Void>> updateUserRelationList(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body UserRelationInfo params);

    /**
     * This returns AllianceMembersInfo entries, while ChatOperationApi.fuzzyQueryUsers exposes an
     * IFriendList.
     */
    @POST("search_user_name")
    Single<Result<List<AllianceMembersInfo>>> fuzzyQueryUsers(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body FuzzyQueryUserParams params);

    /**
     * This needs a RequestUserRoomsBody, even though ChatOperationApi.getUserRooms takes no
     * arguments.
     */
    @POST("user_rooms")
    Single<Result<List<UserRoomInfo>>> getAllUserRooms(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body RequestUserRoomsBody params);

    /**
     * The response is a CardMsgStatusList, while ChatOperationApi.getCardMsgStatus emits a String.
     */
    @POST("card_message_get")
    Single<Result<CardMsgStatusList>> getCardMsgStatus(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body RequestCardMsgsBody params);

    /**
     * This is the only endpoint with an extra "u" query parameter, which holds the current user
     * id. The order a, u, t, s is the order the query parameters take in the URL.
     */
    @POST("user_offline_messages_get")
    Single<Result<UserOfflineMsgResponse>> queryUserOfflineMessages(@Query("a") String a, @Query("u") String currentUserId, @Query("t") long nowTime, @Query("s") String s, @Body RequestUserOfflineMsgs params);

    /**
     * The body wraps the ids in QueryUserInfoParams, while ChatOperationApi.getUserInfo accepts
     * them as varargs.
     */
    @POST("users_info")
    Single<Result<List<QueryUserInfoData>>> getUserInfo(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body QueryUserInfoParams params);

    /**
     * This returns Result<Void>, so success can only be read from the wrapper.
     */
    @POST("user_setting_set")
    Single<Result<Void>> uploadUserSetting(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body UserSettingParam params);

    /**
     * This uses its own path and UpdateSetUserSwitchParam body, apart from user_setting_set.
     */
    @POST("user_notification_setting")
    Single<Result<Void>> updateUserSetPushSwitch(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body UpdateSetUserSwitchParam params);

    /**
     * The same UserConfigurationParams type is used for both reading and writing. The read returns
     * its nested Configurations.
     */
    @POST("user_configuration_get")
    Single<Result<UserConfigurationParams.Configurations>> userConfigurationGet(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body UserConfigurationParams params);

    /**
     * This is the write counterpart of user_configuration_get and returns no typed payload.
     */
    @POST("user_configuration_set")
    Single<Result<Void>> userConfigurationSet(@Query("a") String a, @Query("t") long t, @Query("s") String s, @Body UserConfigurationParams params);
}
