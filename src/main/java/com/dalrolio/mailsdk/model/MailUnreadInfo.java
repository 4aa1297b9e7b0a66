/*
 * Carries an unread mail total and a map from mail type to unread count, set and read through
 * plain accessors; nothing checks that the map agrees with the total.
 */
package com.dalrolio.mailsdk.model;

import java.util.Map;

/**
 * 未读邮件统计：总数，以及每个邮件类型的未读数
 */
public class MailUnreadInfo {
    private int unreadCount;
    /**
     * Null until setMailTypeMap is called.
     */
    private Map<Integer, Integer> mailTypeMap;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Map<Integer, Integer> getMailTypeMap() {
        return mailTypeMap;
    }

    public void setMailTypeMap(Map<Integer, Integer> mailTypeMap) {
        this.mailTypeMap = mailTypeMap;
    }
}
