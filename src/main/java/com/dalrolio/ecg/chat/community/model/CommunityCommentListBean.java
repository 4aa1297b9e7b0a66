/*
 * Wraps a list of comment beans; the list is stored and returned as given, and is null until it is
 * set.
 */
package com.dalrolio.ecg.chat.community.model;

import java.util.List;

public class CommunityCommentListBean {

    /**
     * 评论列表
     */
    private List<CommunityCommentBean> list;

    public List<CommunityCommentBean> getList() {
        return list;
    }

    public void setList(List<CommunityCommentBean> list) {
        this.list = list;
    }

}
