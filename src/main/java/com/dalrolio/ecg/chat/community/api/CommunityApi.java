/*
 * Declares the community post and comment operations as RxJava Single results taking plain
 * parameter maps. Unlike CommunityService, most methods here return the payload type directly
 * rather than inside a Result wrapper. postTopCancel and postMarkRead take a single announcement
 * id instead of a map.
 */
package com.dalrolio.ecg.chat.community.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.community.model.CommunityCommentListBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostListBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostUnreadBean;

import io.reactivex.Single;

import java.util.Map;

public interface CommunityApi {
    Single<CommunityPostListBean> getPostList(Map<String, Object> params);

    Single<CommunityPostListBean> getPostHistoryList(Map<String, Object> params);

    /**
     * Takes no parameters, while the matching CommunityService call takes a body map.
     */
    Single<CommunityPostListBean> postTopList();

    Single<Object> postTopCancel(String announcementId);

    Single<Object> postMarkRead(String announcementId);

    Single<Object> postDelete(Map<String, Object> params);

    Single<CommunityPostUnreadBean> postUnreadCount();

    /**
     * postInfoUpdate and postInfoCreate keep the Result wrapper, so their callers see the full
     * response.
     */
    Single<Result<Object>> postInfoUpdate(Map<String, Object> params);

    Single<Object> postInfoDelete(Map<String, Object> params);

    Single<Object> voteInfoUpdate(Map<String, Object> params);

    Single<Object> postUpvote(Map<String, Object> params);

    Single<Object> postOppose(Map<String, Object> params);

    Single<Result<Object>> postInfoCreate(Map<String, Object> params);

    Single<CommunityPostBean> postDetail(Map<String, Object> params);

    Single<CommunityCommentListBean> getCommentList(Map<String, Object> params);

    Single<Object> commentInfoUpdate(Map<String, Object> params);
}
