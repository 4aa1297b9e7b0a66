package com.dalrolio.ecg.chat.community.model;

/**
 * 评论：列表元素，字段由服务端返回
 */
public class CommunityCommentBean {
}
