/*
 * Retrofit declaration of the signed GET request that returns the mapping wrapped in a Result
 * envelope.
 */
package com.dalrolio.ecg.chat.keyTwdServerAndKvkMap;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.service.model.KeyTwdServerAndKvkMapResult;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface KeyTwdServerAndKvkMapService {

    /**
     * Relative path, resolved against the admin base URL.
     */
    @GET("get")
    Single<Result<KeyTwdServerAndKvkMapResult>> getTwdServerAndKvkMap(@Query("a") String appId, @Query("t") long time, @Query("s") String sign, @Query("key") String key);
}
