/*
 * Declares the Retrofit HTTP calls that sync alliance data with the game server: a GET that
 * fetches the alliance member rank list wrapped in a Result, and a POST that reports a rank change
 * with an OperationParam body and returns an OperationResult. Both return an RxJava Single, so
 * each request is sent only when its Single is subscribed.
 */
package com.dalrolio.ecg.chat.alliance.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.alliance.model.AllianceMembersInfo;
import com.dalrolio.ecg.chat.alliance.model.OperationParam;
import com.dalrolio.ecg.chat.alliance.model.OperationResult;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Both calls carry the same six query values, game_type, server_id, alliance_id, a, t and s. The
 * paths have no leading slash, so Retrofit resolves them relative to the base URL.
 */
public interface AllianceService {

    /**
     * 联盟成员等级列表
     *
     * @param gameType 游戏数字
     * @param serverId 服务器ID
     */
    @GET("alliance_rank_list")
    Single<Result<List<AllianceMembersInfo>>> requestAllianceMembers(@Query("game_type") int gameType,
                                                                     @Query("server_id") int serverId,
                                                                     @Query("alliance_id") String allianceId,
                                                                     @Query("a") String a,
                                                                     @Query("t") long t,
                                                                     @Query("s") String s);
    /**
     * 联盟成员等级变更通知
     *
     * @param gameType 游戏数字
     * @param serverId 服务器ID
     */
    @POST("alliance_rank_updated")
    Single<OperationResult> levelChane(@Query("game_type") int gameType,
                                       @Query("server_id") int serverId,
                                       @Query("alliance_id") String allianceId,
                                       @Query("a") String a,
                                       @Query("t") long t,
                                       @Query("s") String s,
                                       @Body OperationParam param);
}
