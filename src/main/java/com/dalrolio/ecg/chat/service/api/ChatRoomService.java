package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.service.model.RoomMaxCount;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * description：房间号
 */
public interface ChatRoomService {

    /**
     * 查询房间连接状态
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @return {Result}
     */
    @POST("status_local")
    Single<Result<Map<String, List<String>>>> querySpecialRoomStatus(@Query("a") String appId,
                                                                     @Query("t") long time,
                                                                     @Query("s") String sign);

    /**
     * 查询通用房间连接状态
     *
     * @param appId    appId
     * @param time     时间戳
     * @param sign     签名
     * @return {Result}
     */
    @POST("status_global")
    Single<Result<Map<String, List<String>>>> queryGlobalRoomStatus(@Query("a") String appId,
                                                                    @Query("t") long time,
                                                                    @Query("s") String sign);

    /**
     * 设置房间最大人数
     *
     * @param appId  appId
     * @param time   时间戳
     * @param sign   签名
     * @param roomMaxCount 最大人数
     * @return {Result}
     */
    @POST("config_global_max_members_count")
    Single<Result<Void>> setGlobalRoomMaxCount(@Query("a") String appId,
                                               @Query("t") long time,
                                               @Query("s") String sign,
                                               @Body RoomMaxCount roomMaxCount);
}
