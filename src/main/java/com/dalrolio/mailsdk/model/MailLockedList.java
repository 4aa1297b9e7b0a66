/*
 * Result of a locked-mail query: the mails, the server result code and a mark string, with plain
 * getters and setters. Unlike MailListInfo, it carries no mail types.
 */
package com.dalrolio.mailsdk.model;

public class MailLockedList {
    private String mark;
    private MailInfo[] mailList;
    private int resultCode;

    public MailLockedList() { }
    /**
     * Keeps the given array itself, so later changes made by the caller show through getMailList.
     */
    public MailLockedList(MailInfo[] mailList,int resultCode, String mark) {
        this.mailList = mailList;
        this.resultCode=resultCode;
        this.mark = mark;

    }

    public MailInfo[] getMailList() {
        return mailList;
    }

    public void setMailList(MailInfo[] mailList) {
        this.mailList = mailList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
