package com.dalrolio.ecg.chat.community.model;

/**
 * CommunityPostUnreadBean.java - 帖子未读数 bean
 */
public class CommunityPostUnreadBean {

        /**
         * 公告未读个数
         */
        public int count;
}
