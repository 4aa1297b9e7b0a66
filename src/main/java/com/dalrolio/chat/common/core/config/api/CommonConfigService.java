/*
 * Retrofit endpoint that posts a CommonConfigParam as the request body to the relative path config
 * and emits a Result wrapping a raw JsonObject.
 */
package com.dalrolio.chat.common.core.config.api;

import com.dalrolio.chat.common.core.config.model.CommonConfigParam;
import com.dalrolio.chat.common.model.Result;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 公共配置拉取，相对 ConstUrl.getConfigUrl 的路径
 */
public interface CommonConfigService {
    @POST("config")
    Single<Result<JsonObject>> queryConfig(@Body CommonConfigParam param);
}
