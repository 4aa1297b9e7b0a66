/*
 * Declares a Retrofit GET endpoint that fetches the chat UI configuration for an app and user,
 * emitted once as an RxJava Single.
 */
package com.dalrolio.ecg.chatui.dynamic.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.core.config.model.ChatUIConfig;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UIConfigService {
    @GET("v2ui")
    Single<Result<ChatUIConfig>> queryUIConfig(@Query("appId") String appId, @Query("userId") String userId);
}
