/*
 * Declares a Retrofit call that posts to the destroyed_list endpoint and delivers the parsed reply
 * once through an RxJava Single.
 */
package com.dalrolio.chat.common.core.destroyeduserlist.api;

import com.dalrolio.chat.common.core.destroyeduserlist.model.DestroyedUserList;
import com.dalrolio.chat.common.model.Result;

import io.reactivex.Single;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DestroyedUserListService {

    /**
     * The four arguments are sent as URL query parameters a, t, s and last_time, not in a request
     * body, and no request goes out until the Single is subscribed.
     */
    @POST("destroyed_list")
    Single<Result<DestroyedUserList>> queryDestroyedUserList(@Query("a") String appId,
                                                             @Query("t") long time,
                                                             @Query("s") String sign,
                                                             @Query("last_time") long lastTime);
}
