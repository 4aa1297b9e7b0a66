/*
 * Declares one Retrofit POST call that sends translation parameters as the body, with app id,
 * timestamp and signature as query values.
 */
package com.dalrolio.ecg.chat.translate.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.translate.model.TranslateData;
import com.dalrolio.ecg.chat.translate.model.TranslateParams;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit generates the implementation, and each returned Single sends its request only when
 * subscribed.
 */
public interface TranslateService {
    /**
     * 翻译
     *
     * @return {@link TranslateData}
     */
    @POST("google")
    Single<Result<List<TranslateData>>> translate(@Query("a") String appId,
        @Query("t") long timestamp, @Query("s") String sign, @Body TranslateParams params);
}
