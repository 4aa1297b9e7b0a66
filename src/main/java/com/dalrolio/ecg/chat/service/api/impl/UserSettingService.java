/*
 * Declares a Retrofit call that posts the user's base info as the request body and returns, as an
 * RxJava Single, the chat settings the server keeps for that user, wrapped in a Result.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.core.config.model.UserSetting;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime; the app id, a time value and a signature travel
 * as the query parameters a, t and s.
 */
public interface UserSettingService {

    /**
     * 查询用户设置, 一些用户对聊天室的设置存到后台，由服务器来维护
     */
    @POST("user_setting_get")
    Single<Result<UserSetting>> getUserSetting(@Query("a") String appId, @Query("t") long time, @Query("s") String sign, @Body BaseUserInfo bean);
}
