package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserInfo;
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

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * description：通用接口
 */
public interface ChatCommonService {

    /**
     * 举报用户聊天内容
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @param reportInfo 举报信息
     * @return {Result}
     */
    @POST("report_user_message")
    Single<Result<Void>> reportUserMessage(@Query("a") String appId,
                                           @Query("t") long time,
                                           @Query("s") String sign,
                                           @Body ReportMessageInfo reportInfo);

    /**
     * 禁言所有消息
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @param banUserMessageInfo 禁言用户信息
     * @return {Result}
     */
    @POST("ban_user")
    Single<Result<Void>> banUserMessage(@Query("a") String appId,
                                        @Query("t") long time,
                                        @Query("s") String sign,
                                        @Body BanUserMessageInfo banUserMessageInfo);

    /**
     * 解除禁言所有消息
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @param unBanUserMessageInfo 用户信息
     * @return {Result}
     */
    @POST("unban_user")
    Single<Result<Void>> unBanUserMessage(@Query("a") String appId,
                                          @Query("t") long time,
                                          @Query("s") String sign,
                                          @Body BaseUserInfo unBanUserMessageInfo);

    /**
     * 查询禁言信息
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @return {Result}
     */
    @POST("unban_user")
    Single<Result<Void>> queryUserBanInfo(@Query("a") String appId,
                                          @Query("t") long time,
                                          @Query("s") String sign,
                                          @Body BaseUserInfo info);

    /**
     * 查询关系列表
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @return {Result}
     */
    @POST("user_relation_get")
    Single<Result<Map<String, UserRelationInfo>>> queryUserRelationList(@Query("a") String appId,
                                                                        @Query("t") long time,
                                                                        @Query("s") String sign,
                                                                        @Body UserRelationParams user);

    /**
     * 更新关系列表
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @param info 关系信息
     * @return {Result}
     */
    @POST("user_relation_set")
    Single<Result<Void>> updateUserRelationList(@Query("a") String appId,
                                                @Query("t") long time,
                                                @Query("s") String sign,
                                                @Body UserRelationInfo info);

    /**
     * 屏蔽用户
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @param shieldInfo 屏蔽用户信息
     * @return {Result}
     */
    @Deprecated
    @POST("shield_user")
    Single<Result<Void>> shieldUser(@Query("a") String appId,
                                    @Query("t") long time,
                                    @Query("s") String sign,
                                    @Body ShieldInfo shieldInfo);

    /**
     * 解除屏蔽用户
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @param shieldInfo 屏蔽用户信息
     * @return {Result}
     */
    @Deprecated
    @POST("unshield_user")
    Single<Result<Void>> unShieldUser(@Query("a") String appId,
                                      @Query("t") long time,
                                      @Query("s") String sign,
                                      @Body ShieldInfo shieldInfo);

    /**
     * 屏蔽用户名单
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @return {Result}
     */
    @Deprecated
    @POST("shield_list")
    Single<Result<List<UserInfo>>> queryShieldUserList(@Query("a") String appId,
                                                       @Query("t") long time,
                                                       @Query("s") String sign,
                                                       @Body BaseUserInfo info);

    /**
     * 举报不良头像
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @param reportMessageInfo 举报信息
     * @return {Result}
     */
    @POST("report_user_head_portrait")
    Single<Result<Void>> reportUserPhoto(@Query("a") String appId, @Query("t") long time, @Query("s") String sign,
                                         @Body ReportUserInfo reportMessageInfo);


    /**
     * 获取用户信息
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @param users 用户id列表
     * @return {Result}
     */
    @POST("users_info")
    Single<Result<List<QueryUserInfoData>>> getUserInfo(@Query("a") String appId, @Query("t") long time, @Query("s") String sign,
                                                        @Body QueryUserInfoParams users);

    /**
     * 上传设置信息
     *
     * @param users 设置到服务器的用户信息
     * @return {Result}
     */
    @POST("user_setting_set")
    Single<Result<Void>> uploadUserSetting(@Query("a") String appId, @Query("t") long time, @Query("s") String sign,
                                           @Body UserSettingParam users);
}
