/*
 * Sends chat moderation, user lookup, settings, relation, mute, configuration and like requests to
 * the chat server, and turns each reply into an RxJava Single carrying a plain value. Each remote
 * method builds a SignInfo from an app id and the configured server API secret, passes its app id,
 * time and sign as the first three arguments of the matching Retrofit call, and maps the Result
 * envelope. Most methods reduce the envelope to a success boolean, a list that falls back to
 * empty, or a model object. The friend shield and unshield calls work only on UserManager's local
 * user relation and send no request. Like and unlike share one private helper that turns a failed
 * envelope into an error signal instead of a value.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.model.AllianceMembersInfo;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.FriendList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.model.user.MuteParam;
import com.dalrolio.ecg.chat.model.user.UpdateSetUserSwitchParam;
import com.dalrolio.ecg.chat.model.user.UserConfigurationParams;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.model.user.UserSettingParam;
import com.dalrolio.ecg.chat.service.api.ChatOperationApi;
import com.dalrolio.ecg.chat.service.model.BanUserMessageInfo;
import com.dalrolio.ecg.chat.service.model.CardMsgStatus;
import com.dalrolio.ecg.chat.service.model.CardMsgStatusList;
import com.dalrolio.ecg.chat.service.model.FuzzyQueryUserParams;
import com.dalrolio.ecg.chat.service.model.LikeMessageRequest;
import com.dalrolio.ecg.chat.service.model.LikeMessageResponse;
import com.dalrolio.ecg.chat.service.model.LikeRequestFailedException;
import com.dalrolio.ecg.chat.service.model.LikeStatusBatchRequest;
import com.dalrolio.ecg.chat.service.model.LikeStatusBatchResponse;
import com.dalrolio.ecg.chat.service.model.MuteResult;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoParams;
import com.dalrolio.ecg.chat.service.model.ReportMessageInfo;
import com.dalrolio.ecg.chat.service.model.ReportUserInfo;
import com.dalrolio.ecg.chat.service.model.RequestCardMsgsBody;
import com.dalrolio.ecg.chat.service.model.RequestUserRoomsBody;
import com.dalrolio.ecg.chat.service.model.ShieldInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;
import com.dalrolio.ecg.chat.service.model.UserRoomInfo;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Apart from the Retrofit proxy built at construction, instances hold no state; each call reads
 * the app id, secret and current user from the shared managers at the moment it is invoked.
 */
public class ChatOperationApiImpl implements ChatOperationApi {
    /**
     * Built once per instance, so the base URL from ChatConstUrl is read only at construction and
     * later changes to it are not seen here. The Gson converter parses request bodies and Result
     * envelopes, and the RxJava2 call adapter lets each service method return a Single. Such a
     * Single sends its request only when subscribed, and a transport or parse failure arrives as
     * onError rather than as a false or empty value.
     */
    private final ChatCommonService service = new Retrofit.Builder()
        .baseUrl(ChatConstUrl.getChatCommonUrl())
        .client(HttpManager.getInstance().getHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(ChatCommonService.class);

    /**
     * Synchronous and local: answers from the user relation in UserManager without contacting the
     * server.
     */
    @Override
    public boolean isShieldFriend(String friendId) {
        return UserManager.getInstance().getUserRelation().isShield(friendId);
    }

    /**
     * The shield call runs right away when this method is invoked, because Single.just wraps a
     * value that is already computed; subscribing later only replays that boolean.
     */
    @Override
    public Single<Boolean> shieldFriend(String friendId) {
        return Single.just(UserManager.getInstance().getUserRelation().shield(friendId));
    }

    /**
     * Signs with the app id carried by the ShieldInfo rather than the one held by
     * ChatCommonManager, and sends the ShieldInfo itself as the request body.
     */
    @Override
    public Single<Boolean> shieldUser(ShieldInfo info) {
        // The app id, time and sign are read here, when the method runs, not when the returned
        // Single is subscribed, so holding the Single and subscribing much later still sends these
        // values.
        SignInfo signInfo = new SignInfo(info.getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.shieldUser(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), info).map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> voidResult) throws Exception {
                // A null envelope counts as a failure and yields false instead of an error; only
                // transport-level problems reach the subscriber as onError.
                return voidResult != null && voidResult.isSuccess();
            }
        });
    }

    /**
     * Like shieldFriend, the local unshield happens at invocation and the Single only carries its
     * boolean result.
     */
    @Override
    public Single<Boolean> unShieldFriend(String friendId) {
        return Single.just(UserManager.getInstance().getUserRelation().unShield(friendId));
    }

    /**
     * Same signing and success mapping as shieldUser, sent to the unshield endpoint with the same
     * kind of body.
     */
    @Override
    public Single<Boolean> unShieldUser(ShieldInfo info) {
        SignInfo signInfo = new SignInfo(info.getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.unShieldUser(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), info)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) throws Exception {
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }

    /**
     * The report names the current user as reporter and target as the reported user; the app id
     * comes from ChatCommonManager and is also used to sign.
     */
    @Override
    public Single<Boolean> reportPhoto(String target) {
        ReportUserInfo info = new ReportUserInfo(
            ChatCommonManager.getInstance().getAppId(),
            UserManager.getInstance().getCurrentUserId(), target);
        SignInfo signInfo = new SignInfo(info.getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.reportUserPhoto(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), info)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) throws Exception {
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }

    @Override
    public Single<Boolean> reportMessage(String target, String messageId, String channelId, ChannelType type) {
        ReportMessageInfo info = new ReportMessageInfo(
            ChatCommonManager.getInstance().getAppId(),
            UserManager.getInstance().getCurrentUserId(),
            target,
            messageId,
            channelId,
            (type == null ? ChannelType.DEFAULT : type).value()
        );
        SignInfo signInfo = new SignInfo(info.getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.reportUserMessage(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), info)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) throws Exception {
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }

    /**
     * The duration is passed through unchanged; nothing here checks its range or sign.
     */
    @Override
    public Single<Boolean> banMessage(String target, long duration) {
        BanUserMessageInfo info = new BanUserMessageInfo(
            ChatCommonManager.getInstance().getAppId(), target, duration);
        SignInfo signInfo = new SignInfo(info.getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.banUserMessage(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), info)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) throws Exception {
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }

    @Override
    public Single<Boolean> unBanMessage(String target) {
        // Reuses the ban body with a duration of 0; the unban effect comes from the separate
        // endpoint, not from that value.
        BanUserMessageInfo info = new BanUserMessageInfo(
            ChatCommonManager.getInstance().getAppId(), target, 0);
        SignInfo signInfo = new SignInfo(info.getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.unBanUserMessage(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), info)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) throws Exception {
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }

    @Override
    public Single<List<QueryUserInfoData>> getUserInfo(String... args) {
        // For null or no ids this returns null, not a Single, so callers must check before
        // subscribing.
        if (args == null || args.length == 0) {
            return null;
        }
        QueryUserInfoParams params = new QueryUserInfoParams(args);
        String appId = ChatCommonManager.getInstance().getAppId();
        SignInfo signInfo = new SignInfo(appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.getUserInfo(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), params)
            .map(new Function<Result<List<QueryUserInfoData>>, List<QueryUserInfoData>>() {
                @Override
                public List<QueryUserInfoData> apply(Result<List<QueryUserInfoData>> readableResponseResult) throws Exception {
                    // Any null envelope, failed flag or missing data falls through to the empty
                    // list at the end.
                    if (readableResponseResult != null && !readableResponseResult.isFailed()
                        && readableResponseResult.getData() != null) {
                        List<QueryUserInfoData> datas = readableResponseResult.getData();
                        // Each returned user is written into UserManager as a side effect while
                        // the reply is mapped, on whatever thread the Single emits on; entries
                        // with no user info are not stored but still stay in the returned list.
                        for(QueryUserInfoData data : datas) {
                            if(data != null && data.getUserInfo() != null) {
                                UserManager.getInstance().updateOrInsertUserInfo(data.getUserInfo());
                            }
                        }
                        return datas;
                    }
                    return new ArrayList<>();
                }
            });
    }

    @Override
    public Single<IFriendList> fuzzyQueryUsers(String keywords) {
        // Null or empty keywords return null instead of a Single, so callers must check before
        // subscribing.
        if (TextUtils.isEmpty(keywords)) {
            return null;
        }
        // The current user's server id goes with the keywords in the request body.
        FuzzyQueryUserParams params = new FuzzyQueryUserParams(keywords, UserManager.getInstance().getCurrentUserServerId());
        String appId = ChatCommonManager.getInstance().getAppId();
        SignInfo signInfo = new SignInfo(appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.fuzzyQueryUsers(signInfo.getAppId(),
            signInfo.getTime(),
            signInfo.getSign(),
            params).map(new Function<Result<List<AllianceMembersInfo>>, IFriendList>() {
            @Override
            public IFriendList apply(Result<List<AllianceMembersInfo>> io) throws Exception {
                List<AllianceMembersInfo> datas = io.getData();
                // A null data list gives capacity 0 and, below, an empty FriendList rather than an
                // error.
                int dataSize = datas == null ? 0 : datas.size();
                List<IFriend> friends = new ArrayList<>(dataSize);
                if (datas != null) {
                    for (AllianceMembersInfo data : datas) {
                        // Entries without user info are dropped, so the FriendList can be shorter
                        // than the server's list; for example three entries with one missing its
                        // user info give two friends.
                        if (data != null && data.getUserInfo() != null) {
                            IFriend friend = BaseFriend.wrap(data.getUserInfo(), false);
                            friends.add(friend);
                        }
                    }

                }
                return new FriendList(friends);
            }
        });
    }

    @Override
    public Single<List<UserRoomInfo>> getUserRooms() {
        // The same app id signs the call and is placed in the body, together with the current
        // user's id.
        String appId = ChatCommonManager.getInstance().getAppId();
        SignInfo signInfo = new SignInfo(appId,
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        RequestUserRoomsBody body = new RequestUserRoomsBody(appId, UserManager.getInstance().getCurrentUserId());
        return service.getAllUserRooms(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), body)
            .map(new Function<Result<List<UserRoomInfo>>, List<UserRoomInfo>>() {
                @Override
                public List<UserRoomInfo> apply(Result<List<UserRoomInfo>> userRoomsResponseResult) throws Exception {
                    List<UserRoomInfo> data = userRoomsResponseResult.getData();
                    // Only the data field is checked, not the success flag, so any non-null data
                    // is returned as is and a missing list becomes an empty one.
                    return data != null ? data : new ArrayList<UserRoomInfo>();
                }
            });
    }

    /**
     * Returns the statuses as a JSON object string keyed by game event id. For example, ids e1 and
     * e2 with statuses 1 and 0 give {"e1":1,"e2":0}.
     */
    @Override
    public Single<String> getCardMsgStatus(List<String> gameEventIds) {
        String appId = ChatCommonManager.getInstance().getAppId();
        SignInfo signInfo = new SignInfo(appId,
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        RequestCardMsgsBody body = new RequestCardMsgsBody(appId,
            UserManager.getInstance().getCurrentUserId(), gameEventIds);
        return service.getCardMsgStatus(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), body)
            .map(new Function<Result<CardMsgStatusList>, String>() {
                @Override
                public String apply(Result<CardMsgStatusList> cardMsgStatusListResult) throws Exception {
                    // A failed envelope, null data or any exception while building the JSON all
                    // end in the empty string at the bottom, so callers tell failure apart by
                    // checking for "".
                    if(cardMsgStatusListResult.isSuccess()) {
                        try {
                            if (cardMsgStatusListResult.getData() != null) {
                                CardMsgStatusList statusList = cardMsgStatusListResult.getData();
                                JSONObject jsonObject = new JSONObject();
                                // A null messagesStatus list throws inside the try and so also
                                // yields "".
                                for (CardMsgStatus info : statusList.messagesStatus) {
                                    // putOpt skips an entry whose id or status is null, and a
                                    // repeated id overwrites the earlier status, so the object can
                                    // hold fewer keys than the list has entries.
                                    jsonObject.putOpt(info.getGameEventId(), info.getStatus());
                                }
                                return jsonObject.toString();
                            }
                        } catch (Exception e) {

                        }
                    }
                    return "";
                }
            });
    }

    @Override
    public Single<Boolean> uploadUserSetting(UserSettingParam userSettingParam) {
        // Signs with the app id carried by the setting parameters, which are also sent unchanged
        // as the body.
        SignInfo signInfo = new SignInfo(userSettingParam.getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.uploadUserSetting(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), userSettingParam)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) throws Exception {
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }

    @Override
    public Single<Boolean> queryUserBanInfo(BaseUserInfo baseUserInfo) {
        // The result only says whether the server answered with success; no ban details are read
        // from the reply.
        SignInfo signInfo = new SignInfo(baseUserInfo.getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.queryUserBanInfo(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), baseUserInfo)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) throws Exception {
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }


    @Override
    public Single<List<UserRelationInfo>> queryUserRelationList(UserRelationParams userRelationParams) {
        // The request is signed with the parameters' own app id and sent with them as the body.
        SignInfo signInfo = new SignInfo(userRelationParams.getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.queryUserRelationList(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), userRelationParams)
            .map(new Function<Result<Map<String, UserRelationInfo>>, List<UserRelationInfo>>() {
                @Override
                public List<UserRelationInfo> apply(Result<Map<String, UserRelationInfo>> io) throws Exception {
                    // The server replies with a map keyed by relation id; a null envelope, failed
                    // flag or missing map gives an empty list.
                    if (io != null && !io.isFailed() && io.getData() != null) {
                        List<UserRelationInfo> userList = new ArrayList<>(io.getData().size());
                        Set<Map.Entry<String, UserRelationInfo>> userRelationSet = io.getData().entrySet();
                        Map.Entry<String, UserRelationInfo> rl = null;
                        Iterator<Map.Entry<String, UserRelationInfo>> iterator = userRelationSet.iterator();
                        while (iterator.hasNext()) {
                            rl = iterator.next();
                            UserRelationInfo userRelationInfo = rl.getValue();
                            if (userRelationInfo != null) {
                                // Copies the map key into its deserialized value so each returned
                                // item carries its own relation id; null values are skipped and do
                                // not appear in the list.
                                userRelationInfo.setUserRelationId(rl.getKey());
                                userList.add(userRelationInfo);
                            }
                        }
                        return userList;
                    }
                    return new ArrayList<>();
                }
            });
    }

    @Override
    public Single<Boolean> updateUserRelationList(UserRelationInfo userRelationInfo) {
        // Signs with the app id stored in the relation info, which is also the whole request body.
        SignInfo signInfo = new SignInfo(userRelationInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.updateUserRelationList(signInfo.getAppId(), signInfo.getTime(),
            signInfo.getSign(), userRelationInfo)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) {
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }

    @Override
    public Single<List<UserInfo>> queryShieldUserList(BaseUserInfo baseUserInfo) {
        // Reads the shield list from the server, unlike isShieldFriend, which reads only the local
        // relation in UserManager.
        SignInfo signInfo = new SignInfo(baseUserInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.queryShieldUserList(
                signInfo.getAppId(),
                signInfo.getTime(),
                signInfo.getSign(),
                baseUserInfo)
            .map(new Function<Result<List<UserInfo>>, List<UserInfo>>() {
                @Override
                public List<UserInfo> apply(Result<List<UserInfo>> result) throws Exception {
                    // A null envelope, failed flag or missing data gives an empty list, never
                    // null.
                    if (result != null && !result.isFailed() && result.getData() != null) {
                        return result.getData();
                    } else {
                        return new ArrayList<>();
                    }
                }
            });
    }

    @Override
    public Single<Boolean> updateUserSetPushSwitch(UpdateSetUserSwitchParam updateSetUserSwitchParam) {
        // Signs with the app id carried by the switch parameters and sends them unchanged as the
        // body.
        SignInfo signInfo = new SignInfo(updateSetUserSwitchParam.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.updateUserSetPushSwitch(
                signInfo.getAppId(),
                signInfo.getTime(),
                signInfo.getSign(),
                updateSetUserSwitchParam)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) throws Exception {
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }

    @Override
    public Single<MuteResult> mute(MuteParam muteParam) {
        SignInfo signInfo = new SignInfo(muteParam.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.mute(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), muteParam)
            .map(new Function<Result<MuteResult>, MuteResult>() {
                @Override
                public MuteResult apply(Result<MuteResult> ioResult) throws Exception {
                    // When debug logging is enabled, the whole envelope is logged before it is
                    // examined, including failed ones.
                    if(SDKLog.isDebugLoggable()) {
                        SDKLog.d("ChatOperationApiImpl", "mute-result:" + ioResult);
                    }
                    if(ioResult != null && ioResult.isSuccess()) {
                        MuteResult result = ioResult.getData();
                        if(result != null) {
                            // The envelope's code is copied into the result so callers can read it
                            // from the MuteResult alone.
                            result.setCode(ioResult.getCode());
                            return result;
                        }
                    }
                    // A failed envelope or missing data gives a freshly constructed MuteResult on
                    // which no code has been set.
                    return new MuteResult();
                }
            });
    }

    @Override
    public Single<Boolean> userConfigurationSet(UserConfigurationParams userConfigurationParams) {
        // Reads the appId field directly, unlike most methods here, which call a getter.
        SignInfo signInfo = new SignInfo(userConfigurationParams.appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.userConfigurationSet(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), userConfigurationParams)
            .map(new Function<Result<Void>, Boolean>() {
                @Override
                public Boolean apply(Result<Void> voidResult) {
                    // Returns true only for a non-null envelope marked as success.
                    return voidResult != null && voidResult.isSuccess();
                }
            });
    }

    @Override
    public Single<UserConfigurationParams.Configurations> userConfigurationGet(UserConfigurationParams userConfigurationParams) {
        SignInfo signInfo = new SignInfo(userConfigurationParams.appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.userConfigurationGet(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), userConfigurationParams)
            .map(new Function<Result<UserConfigurationParams.Configurations>, UserConfigurationParams.Configurations>() {
                @Override
                public UserConfigurationParams.Configurations apply(Result<UserConfigurationParams.Configurations> result) {
                    if(SDKLog.isDebugLoggable()) {
                        SDKLog.d("userConfigurationGet", "Configurations-result:" + result);
                    }
                    // Only the data field is checked, not the success flag, so data that comes
                    // with a failed envelope is still returned.
                    if(result != null && result.getData() != null) {
                        return result.getData();
                    }
                    // With no data the caller gets a Configurations built with null, rather than a
                    // null value.
                    return new UserConfigurationParams.Configurations(null);
                }
            });
    }

    @Override
    public Single<LikeMessageResponse> likeMessage(String messageId, int channelType, String channelId) {
        // Delegates with isLike set to true, so like and unlike share signing, request building
        // and failure handling.
        return requestLikeAction(messageId, channelType, channelId, true);
    }

    @Override
    public Single<LikeMessageResponse> unlikeMessage(String messageId, int channelType, String channelId) {
        // Same as likeMessage with isLike set to false, which selects the unlike endpoint.
        return requestLikeAction(messageId, channelType, channelId, false);
    }

    @Override
    public Single<LikeStatusBatchResponse> batchGetLikeStatus(List<String> messageIds) {
        // Signs with the app id from ChatCommonManager and sends the current user's id along with
        // the message ids.
        SignInfo signInfo = new SignInfo(ChatCommonManager.getInstance().getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        LikeStatusBatchRequest request = new LikeStatusBatchRequest(messageIds,
            UserManager.getInstance().getCurrentUserId());
        return service.batchGetLikeStatus(
                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), request)
            .map(new Function<Result<LikeStatusBatchResponse>, LikeStatusBatchResponse>() {
                @Override
                public LikeStatusBatchResponse apply(Result<LikeStatusBatchResponse> io) throws Exception {
                    // Only a non-null envelope marked as success passes its data on; every other
                    // reply takes the null branch.
                    if(io != null && io.isSuccess()) {
                        return io.getData();
                    }
                    return null;
                }
            });
    }

    /**
     * Builds one signed request from the message, channel and current user and sends it to the
     * like or unlike endpoint. A missing envelope, failed flag or null data becomes a
     * LikeRequestFailedException error rather than a value.
     */
    private Single<LikeMessageResponse> requestLikeAction(final String messageId,
                                                         final int channelType,
                                                         final String channelId,
                                                         final boolean isLike) {
        SignInfo signInfo = new SignInfo(ChatCommonManager.getInstance().getAppId(),
            ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        LikeMessageRequest request = new LikeMessageRequest(messageId, channelType, channelId,
            UserManager.getInstance().getCurrentUserId());
        // Both branches use the same SignInfo and request body, so only the endpoint depends on
        // isLike.
        Single<Result<LikeMessageResponse>> call = isLike ?
            service.likeMessage(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), request)
            : service.unlikeMessage(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), request);
        // flatMap is used instead of map so a failed envelope can be turned into an error Single
        // instead of being returned as a value.
        return call.flatMap(new Function<Result<LikeMessageResponse>, Single<LikeMessageResponse>>() {
            @Override
            public Single<LikeMessageResponse> apply(Result<LikeMessageResponse> io) throws Exception {
                if (io != null && io.isSuccess() && io.getData() != null) {
                    return Single.just(io.getData());
                } else {
                    // The exception receives the envelope as it came back, which may be null when
                    // no envelope arrived.
                    return Single.error(new LikeRequestFailedException(io));
                }
            }
        });
    }

}
