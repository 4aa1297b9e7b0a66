/*
 * Holds the relative endpoint paths for community posts, votes and comments as compile-time
 * constants, so CommunityService can use them in its @POST annotations. Retrofit resolves them
 * against the client's base URL.
 */
package com.dalrolio.ecg.chat.community.api;

public class CommunityURLConfig {
    //社区帖子列表
    public static final String URL_COMMUNITY_POST_LIST = "/chat_v2/announcement_list";
    //社区帖子置顶列表
    public static final String URL_COMMUNITY_POST_TOP_LIST = "/chat_v2/announcement_top_list";
    //社区帖子取消置顶
    public static final String URL_COMMUNITY_POST_TOP_CANCEL = "/chat_v2/announcement_hide_top";
    //帖子已读接口
    public static final String URL_COMMUNITY_POST_MARK_READ = "/chat_v2/announcement_mark_read";
    //帖子未读接口
    public static final String URL_COMMUNITY_POST_UNREAD_COUNT = "/chat_v2/announcement_unread_count";
    //帖子删除
    public static final String URL_POST_DELETE = "/chat_v2/announcement_delete";
    //帖子投票更新
    public static final String URL_COMMUNITY_VOTE_INFO_UPDATE = "/chat_v2/announcement_vote";
    //帖子点赞
    public static final String URL_POST_UPVOTE = "/chat_v2/announcement/post/upvote";
    //帖子点踩
    public static final String URL_POST_OPPOSE = "/chat_v2/announcement/post/oppose";
    /**
     * Create, update and delete paths used by postNewAnnouncement, postUpdateAnnouncement and
     * postDeleteAnnouncement.
     */
    public static final String URL_ANNOUNCEMENT_CREATE = "/chat_v2/announcement_create";
    public static final String URL_ANNOUNCEMENT_UPDATE = "/chat_v2/announcement_update";
    /**
     * Same value as URL_POST_DELETE.
     */
    public static final String URL_ANNOUNCEMENT_DELETE = "/chat_v2/announcement_delete";

    //帖子详情
    public static final String URL_POST_DETAIL = "/chat_v2/announcement_detail";
    /**
     * Comment list and comment update paths, used by getCommentList and commentInfoUpdate.
     */
    public static final String URL_COMMENT_LIST = "/chat_v2/announcement/comment/list";
    public static final String URL_COMMENT_INFO_UPDATE = "/chat_v2/announcement/comment/info_update";
    //帖子历史列表
    public static final String URL_COMMUNITY_POST_HISTORY_LIST = "/chat_v2/announcement_history";
}
