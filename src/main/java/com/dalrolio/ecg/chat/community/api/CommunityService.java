/*
 * Retrofit interface that maps each community call to a POST on a path from CommunityURLConfig.
 * Every method sends three query parameters, a, t (named timestamp) and s (named sign). Each also
 * sends a body map, serialized by the configured converter, and returns a Single of a Result
 * wrapping the payload. Callers must supply a, timestamp and sign on every call, since nothing
 * here computes them.
 */
package com.dalrolio.ecg.chat.community.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.community.model.CommunityCommentListBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostListBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostUnreadBean;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommunityService {

    /**
     * Annotation values must be compile-time constants, which is why the paths are static final
     * Strings in CommunityURLConfig.
     */
    @POST(CommunityURLConfig.URL_COMMUNITY_POST_LIST)
    Single<Result<CommunityPostListBean>> getPostList(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_COMMUNITY_POST_HISTORY_LIST)
    Single<Result<CommunityPostListBean>> getPostHistoryList(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    /**
     * Still takes a body map, although CommunityApi's postTopList takes no parameters.
     */
    @POST(CommunityURLConfig.URL_COMMUNITY_POST_TOP_LIST)
    Single<Result<CommunityPostListBean>> postTopList(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_COMMUNITY_POST_TOP_CANCEL)
    Single<Result<Object>> postTopCancel(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_COMMUNITY_POST_MARK_READ)
    Single<Result<Object>> postMarkRead(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_COMMUNITY_POST_UNREAD_COUNT)
    Single<Result<CommunityPostUnreadBean>> postUnreadCount(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    /**
     * URL_POST_DELETE and URL_ANNOUNCEMENT_DELETE hold the same path, so postDelete and
     * postDeleteAnnouncement post to the same endpoint.
     */
    @POST(CommunityURLConfig.URL_POST_DELETE)
    Single<Result<Object>> postDelete(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_ANNOUNCEMENT_DELETE)
    Single<Result<Object>> postDeleteAnnouncement(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_ANNOUNCEMENT_UPDATE)
    Single<Result<Object>> postUpdateAnnouncement(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_COMMUNITY_VOTE_INFO_UPDATE)
    Single<Result<Object>> voteInfoUpdate(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_POST_UPVOTE)
    Single<Result<Object>> postUpvote(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_POST_OPPOSE)
    Single<Result<Object>> postOppose(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_ANNOUNCEMENT_CREATE)
    Single<Result<Object>> postNewAnnouncement(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    /**
     * Returns a single post inside Result, while the list calls return CommunityPostListBean.
     */
    @POST(CommunityURLConfig.URL_POST_DETAIL)
    Single<Result<CommunityPostBean>> postDetail(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_COMMENT_LIST)
    Single<Result<CommunityCommentListBean>> getCommentList(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);

    @POST(CommunityURLConfig.URL_COMMENT_INFO_UPDATE)
    Single<Result<Object>> commentInfoUpdate(@Query("a") String a, @Query("t") long timestamp, @Query("s") String sign, @Body Map<String, Object> params);
}
