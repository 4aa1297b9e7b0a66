/*
 * Retrofit interface for the channel member list: requestMembers posts a MembersParam as the
 * request body with three query values, and the returned Single emits one Result wrapping the
 * members once it is subscribed.
 */
package com.dalrolio.ecg.chat.members.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.alliance.model.AllianceMembersInfo;
import com.dalrolio.ecg.chat.members.model.MembersParam;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MembersService {

    /**
     * 频道成员列表
     */
    @POST("channel_members")
    Single<Result<List<AllianceMembersInfo>>> requestMembers(@Query("a") String a,
                                                             @Query("t") long t,
                                                             @Query("s") String s,
                                                             @Body MembersParam param);
}
