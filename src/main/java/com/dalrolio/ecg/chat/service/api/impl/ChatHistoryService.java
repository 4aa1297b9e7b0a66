package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.service.model.HistoryChannel;
import com.dalrolio.ecg.chat.service.model.HistoryMessageResponse;
import com.dalrolio.ecg.chat.service.model.SingleHistoryMsgRequestParam;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 历史消息接⼝
 */
public interface ChatHistoryService {
    /**
     * 查询历史消息
     *
     * @param appId    应⽤标识
     * @param time     时间戳
     * @param sign     签名
     * @param lastTime 上次查询时间
     * @return 历史消息
     */
    @POST("get")
    Single<Result<List<HistoryChannel>>> queryHistoryMessage(
        @Query("a") String appId,
        @Query("u") String uid,
        @Query("t") long time,
        @Query("s") String sign,
        @Query("last_time") long lastTime);


    /**
     * 查询历史消息
     *
     * @param appId    应⽤标识
     * @param time     时间戳
     * @param sign     签名
     * @param lastTime 上次查询时间
     * @return 历史消息
     */
    @POST("v1/get")
    Single<Result<HistoryMessageResponse>> queryHistoryMessageNew(
        @Query("a") String appId,
        @Query("u") String uid,
        @Query("t") long time,
        @Query("s") String sign,
        @Query("last_time") long lastTime);


    /**
     * 查询房间历史消息
     *
     * @param appId   应⽤标识
     * @param time    时间戳
     * @param sign    签名
     * @param request 房间历史消息参数
     * @return 历史消息
     */
    @POST("rooms")
    Single<Result<HistoryMessageResponse>> batchQueryHistoryMessageNew(
        @Query("a") String appId,
        @Query("u") String uid,
        @Query("t") long time,
        @Query("s") String sign,
        @Body List<SingleHistoryMsgRequestParam> request);
}
