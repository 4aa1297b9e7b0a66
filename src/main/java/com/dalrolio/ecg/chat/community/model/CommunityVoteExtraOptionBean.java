/*
 * Pairs a vote option's index with its text; both are set only by the constructor.
 */
package com.dalrolio.ecg.chat.community.model;

/**
 * 发送投票时的选项：序号(从 1 开始)与文字
 */
public class CommunityVoteExtraOptionBean {
    private int index;
    private String text;

    public CommunityVoteExtraOptionBean(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
