/*
 * Holds the editable text of one vote option while a vote is drafted.
 */
package com.dalrolio.ecg.chat.community.model;

/**
 * 编辑中的投票选项
 */
public class CommunityVoteOptionBean {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
