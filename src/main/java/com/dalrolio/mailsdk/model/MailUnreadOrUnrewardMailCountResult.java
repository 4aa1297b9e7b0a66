/*
 * Count result that pairs a map from mail type to count with a mark string. The getters and
 * setters mirror the public fields, and toString prints both.
 */
package com.dalrolio.mailsdk.model;

import java.util.Map;

public class MailUnreadOrUnrewardMailCountResult {
    /**
     * Keys and values are boxed Integers, so a type that isn't present makes get return null, not
     * zero.
     */
    public Map<Integer,Integer> mailTypeMap;
    public String mark;

    public Map<Integer, Integer> getMailTypeMap() {
        return mailTypeMap;
    }

    public void setMailTypeMap(Map<Integer, Integer> mailTypeMap) {
        this.mailTypeMap = mailTypeMap;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public String toString() {
        return "MailUnreadOrUnrewardMailCountResult{" +
                "mailTypeMap=" + mailTypeMap +
                ", mark='" + mark + '\'' +
                '}';
    }
}
