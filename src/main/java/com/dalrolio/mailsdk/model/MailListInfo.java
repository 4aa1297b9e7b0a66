/*
 * Result of a mail-list query: the mails returned, the mail types they were fetched for, a mark
 * string and the server result code. The no-argument constructor leaves the arrays and mark null
 * and the code at 0. The four-argument constructor stores the arrays by reference without copying
 * them.
 */
package com.dalrolio.mailsdk.model;

public class MailListInfo {

    public MailListInfo() { }
    private String mark;
    /*
     * mark代表的邮件列表
     */
    private int[] mailTypes;
    private MailInfo[] mailList;
    /*
     * 服务器返回错误码
     */
    private int resultCode;

    /**
     * The argument order differs from MailLockedList, which takes the list, then the code, then
     * the mark.
     */
    public MailListInfo(int[] mailTypes, MailInfo[] mailList, String mark, int resultCode) {
        this.mailTypes = mailTypes;
        this.mailList = mailList;
        this.mark = mark;
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int[] getMailTypes() {
        return mailTypes;
    }

    public void setMailTypes(int[] mailTypes) {
        this.mailTypes = mailTypes;
    }

    public MailInfo[] getMailList() {
        return mailList;
    }

    public void setMailList(MailInfo[] mailList) {
        this.mailList = mailList;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
