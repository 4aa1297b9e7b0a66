/*
 * Declares a Retrofit client for a chat service's room endpoints, each call returning an RxJava
 * Single. Two POSTs return a map of string keys to string lists, and one posts a RoomMaxCount body
 * with no payload. Every call sends the same a, t and s query parameters.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.service.model.RoomMaxCount;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChatRoomService {

    /**
     * The parameters go in the URL query despite POST; this request has no body.
     */
    @POST("status_global")
    Single<Result<Map<String, List<String>>>> queryGlobalRoomStatus(@Query("a") String appId,
                                                                    @Query("t") long time,
                                                                    @Query("s") String sign);

    @POST("status_local")
    Single<Result<Map<String, List<String>>>> querySpecialRoomStatus(@Query("a") String appId,
                                                                     @Query("t") long time,
                                                                     @Query("s") String sign);

    /**
     * Only this call has a body, serialized by the Retrofit instance's converter.
     */
    @POST("config_global_max_members_count")
    Single<Result<Void>> setGlobalRoomMaxCount(@Query("a") String appId,
                                               @Query("t") long time,
                                               @Query("s") String sign,
                                               @Body RoomMaxCount roomMaxCount);

}
