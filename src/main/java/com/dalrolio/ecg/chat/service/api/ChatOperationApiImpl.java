/*
 * Implements chat moderation and user queries for the chat service. Shield checks and toggles for
 * friends go to the user manager's relation store. Every other call posts a signed request through
 * a Retrofit proxy of ChatCommonService. Each remote call builds a SignInfo from an app id and the
 * configured server API secret, and sends its app id, time and sign as the a, t and s query
 * parameters next to a body. The returned Singles map failed or missing results to false or an
 * empty list, while transport errors still reach the subscriber as onError.
 */
package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.model.user.UserSettingParam;
import com.dalrolio.ecg.chat.service.model.BanUserMessageInfo;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoParams;
import com.dalrolio.ecg.chat.service.model.ReportMessageInfo;
import com.dalrolio.ecg.chat.service.model.ReportUserInfo;
import com.dalrolio.ecg.chat.service.model.ShieldInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description：聊天操作服务
 */
public class ChatOperationApiImpl implements ChatOperationApi {
    /**
     * One Retrofit proxy per instance, shared by all remote methods and backed by HttpManager's
     * HTTP client.
     */
    private final ChatCommonService service;

    public ChatOperationApiImpl() {
        // Gson converts request bodies and Result responses, and the RxJava2 adapter lets the
        // service methods return Single. Relative paths such as report_user_message resolve
        // against the base URL, which Retrofit requires to end in a slash.
        service = new Retrofit.Builder()
                .baseUrl("https://chat-cdn.example/chat_v2/")
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ChatCommonService.class);
    }

    /**
     * Answers from local relation state only, without going through the Retrofit service.
     */
    @Override
    public boolean isShieldFriend(String uid) {
        return UserManager.getInstance().getUserRelation().isShield(uid);
    }

    /**
     * shield(uid) runs immediately when this method is called, not on subscription, and its
     * Boolean is wrapped as-is.
     */
    @Override
    public Single<Boolean> shieldFriend(String uid) {
        return Single.just(UserManager.getInstance().getUserRelation().shield(uid));
    }

    /**
     * 屏蔽用户列表
     *
     * @param shieldInfo -> uid
     */
    @Override
    public Single<Boolean> shieldUser(ShieldInfo shieldInfo) {
        // Signs with the app id carried inside shieldInfo, so that object decides which app the
        // request is signed for.
        SignInfo signInfo = new SignInfo(shieldInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.shieldUser(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), shieldInfo)
                .map(new Function<Result<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Void> itemVoResult) throws Exception {
                        // A null Result, or one whose isSuccess is false, maps to false. Network
                        // and parse errors are not caught here and arrive as onError.
                        return itemVoResult != null && itemVoResult.isSuccess();
                    }
                });
    }

    @Override
    public Single<Boolean> unShieldFriend(String uid) {
        // Like shieldFriend, the relation store is changed at call time and its result is wrapped
        // without any remote request.
        return Single.just(UserManager.getInstance().getUserRelation().unShield(uid));
    }

    /**
     * 解屏蔽用户列表
     *
     * @param shieldInfo -> uid
     */
    @Override
    public Single<Boolean> unShieldUser(ShieldInfo shieldInfo) {
        // Uses the app id inside shieldInfo for signing, the same as shieldUser.
        SignInfo signInfo = new SignInfo(shieldInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.unShieldUser(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), shieldInfo)
                .map(new Function<Result<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Void> itemVoResult) throws Exception {
                        return itemVoResult != null && itemVoResult.isSuccess();
                    }
                });
    }

    /**
     * 举报头像
     *
     * @param aid      被举报者id
     * @return 是否举报成功
     */
    @Override
    public Single<Boolean> reportPhoto(String aid) {
        // The reporter is the current user and the reported user is aid. The app id comes from
        // ChatCommonManager and is read back from the info object for signing.
        ReportUserInfo reportUserInfo = new ReportUserInfo(ChatCommonManager.getInstance().getAppId(), UserManager.getInstance().getCurrentUserId(), aid);
        SignInfo signInfo = new SignInfo(reportUserInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.reportUserPhoto(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
                reportUserInfo).map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> itemVoResult) throws Exception {
                return itemVoResult != null && itemVoResult.isSuccess();
            }
        });
    }


    /**
     * 举报用户聊天内容
     *
     * @param cid         用户uid
     * @param messageUid  聊天记录id
     * @param message     聊天内容
     * @param channelType 频道类型
     */
    @Override
    public Single<Boolean> reportMessage(String cid, String messageUid, String message, ChannelType channelType) {
        ReportMessageInfo reportMessageInfo;
        // A null channelType is replaced by ChannelType.DEFAULT before taking its value, so the
        // body always carries a channel code.
        reportMessageInfo = new ReportMessageInfo(ChatCommonManager.getInstance().getAppId(), UserManager.getInstance().getCurrentUserId(), cid, messageUid, message,
                (channelType == null ? ChannelType.DEFAULT : channelType).value());

        SignInfo signInfo = new SignInfo(reportMessageInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Single<Result<Void>> single = service.reportUserMessage(
                signInfo
                        .
                                getAppId(),
                signInfo
                        .
                                getTime(),
                signInfo
                        .
                                getSign(),
                reportMessageInfo);
        return single.map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> itemVoResult) throws Exception {
                return itemVoResult != null && itemVoResult.isSuccess();
            }
        });
    }

    @Override
    public Single<Boolean> banMessage(String uid, long time) {
        BanUserMessageInfo banUserMessageInfo;
        // The caller's time goes into the body unchanged. Signing uses this object's app id, which
        // was built from ChatCommonManager's.
        banUserMessageInfo = new BanUserMessageInfo(ChatCommonManager.getInstance().getAppId(), uid, time);
        SignInfo signInfo = new SignInfo(banUserMessageInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Single<Result<Void>> single = service.banUserMessage(
                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), banUserMessageInfo);
        return single.map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> itemVoResult) throws Exception {
                return itemVoResult != null && itemVoResult.isSuccess();
            }
        });
    }

    @Override
    public Single<Boolean> unBanMessage(String uid) {
        BanUserMessageInfo banUserMessageInfo;
        // Reuses the ban body with a time of 0L. It can be passed where the service declares a
        // BaseUserInfo body only because BanUserMessageInfo is assignable to that type.
        banUserMessageInfo = new BanUserMessageInfo(ChatCommonManager.getInstance().getAppId(), uid, 0L);
        SignInfo signInfo = new SignInfo(banUserMessageInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Single<Result<Void>> single = service.unBanUserMessage(
                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), banUserMessageInfo);
        return single.map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> itemVoResult) throws Exception {
                return itemVoResult != null && itemVoResult.isSuccess();
            }
        });
    }

    @Override
    public Single<List<QueryUserInfoData>> getUserInfo(String... uid) {
        // A null or empty id list returns null instead of a Single, so callers must check before
        // subscribing.
        if (uid == null || uid.length == 0) {
            return null;
        }

        QueryUserInfoParams params = new QueryUserInfoParams(uid);
        // Signing uses ChatCommonManager's app id directly, not one taken from the params object.
        SignInfo signInfo = new SignInfo(ChatCommonManager.getInstance().getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.getUserInfo(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), params).map(new Function<Result<List<QueryUserInfoData>>, List<QueryUserInfoData>>() {
            @Override
            public List<QueryUserInfoData> apply(Result<List<QueryUserInfoData>> result) throws Exception {
                List<QueryUserInfoData> dataList;
                // Failed, null or data-less results become a new empty list, so subscribers see
                // success with no entries rather than an error.
                if (result == null || result.isFailed() || result.getData() == null) {
                    dataList = new ArrayList<>();
                    return dataList;
                }

                dataList = result.getData();
                // Each entry that has user info is written into UserManager while mapping, before
                // the list reaches the subscriber. Null entries and entries without user info skip
                // that cache step but stay in the returned list.
                for (QueryUserInfoData userInfoData : dataList) {
                    if (userInfoData == null || userInfoData.getUserInfo() == null) {
                        continue;
                    }
                    UserManager.getInstance().updateOrInsertUserInfo(userInfoData.getUserInfo());
                }
                return dataList;
            }
        });
    }

    @Override
    public Single<Boolean> uploadUserSetting(UserSettingParam param) {
        // Signed with the app id inside param, and the whole param object is sent as the body.
        SignInfo signInfo = new SignInfo(param.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Single<Result<Void>> single = service.uploadUserSetting(
                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), param);
        return single.map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> itemVoResult) {
                return itemVoResult != null && itemVoResult.isSuccess();
            }
        });
    }

    @Override
    public Single<Boolean> queryUserBanInfo(BaseUserInfo info) {
        // Reports only whether the call succeeded, because the Result carries no data.
        SignInfo signInfo = new SignInfo(info.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Single<Result<Void>> single = service.queryUserBanInfo(
                signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), info);
        return single.map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> itemVoResult) {
                return itemVoResult != null && itemVoResult.isSuccess();
            }
        });
    }

    @Override
    public Single<List<UserRelationInfo>> queryUserRelationList(UserRelationParams user) {
        SignInfo signInfo = new SignInfo(user.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Single<Result<Map<String, UserRelationInfo>>> single = service.queryUserRelationList(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), user);
        return single.map(new Function<Result<Map<String, UserRelationInfo>>, List<UserRelationInfo>>() {
            @Override
            public List<UserRelationInfo> apply(Result<Map<String, UserRelationInfo>> result) throws Exception {
                List<UserRelationInfo> dataList;
                // A failed or empty response yields an empty list rather than an error.
                if (result == null || result.isFailed() || result.getData() == null) {
                    dataList = new ArrayList<>();
                    return dataList;
                }

                // The server returns relations keyed by id. Each non-null value gets its key
                // copied in through setUserRelationId, so the id survives flattening to a list.
                // Example: {u1: infoA, u2: null} yields [infoA] with infoA's relation id set to
                // u1. The order follows the map's iteration order.
                Map<String, UserRelationInfo> map = result.getData();
                // Sized to the map, though the list ends shorter when null values are skipped.
                dataList = new ArrayList<>(map.size());

                for (Map.Entry<String, UserRelationInfo> entry : map.entrySet()) {
                    UserRelationInfo info = entry.getValue();
                    if (info == null) {
                        continue;
                    }

                    info.setUserRelationId(entry.getKey());
                    dataList.add(info);
                }
                return dataList;
            }
        });
    }

    @Override
    public Single<Boolean> updateUserRelationList(UserRelationInfo userRelationInfo) {
        // Signed with the app id inside userRelationInfo, and the whole object is the request
        // body.
        SignInfo signInfo = new SignInfo(userRelationInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Single<Result<Void>> single = service.updateUserRelationList(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), userRelationInfo);
        return single.map(new Function<Result<Void>, Boolean>() {
            @Override
            public Boolean apply(Result<Void> itemVoResult) {
                return itemVoResult != null && itemVoResult.isSuccess();
            }
        });
    }

    @Override
    public Single<List<UserInfo>> queryShieldUserList(BaseUserInfo info) {
        SignInfo signInfo = new SignInfo(info.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Single<Result<List<UserInfo>>> single = service.queryShieldUserList(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), info);
        return single.map(new Function<Result<List<UserInfo>>, List<UserInfo>>() {
            @Override
            public List<UserInfo> apply(Result<List<UserInfo>> result) throws Exception {
                List<UserInfo> dataList;
                // Like the other queries, a failed or empty response yields an empty list instead
                // of an error.
                if (result == null || result.isFailed() || result.getData() == null) {
                    dataList = new ArrayList<>();
                    return dataList;
                }
                // On success the server's list is returned as-is, without filtering null elements
                // or caching anything in UserManager.
                return result.getData();
            }
        });
    }

}
