/*
 * Holds the list of posts carried in one list response; the list is null until set.
 */
package com.dalrolio.ecg.chat.community.model;

import java.util.List;

public class CommunityPostListBean {

    private List<CommunityPostBean> list;

    public List<CommunityPostBean> getList() {
        return list;
    }

    public void setList(List<CommunityPostBean> list) {
        this.list = list;
    }
}
