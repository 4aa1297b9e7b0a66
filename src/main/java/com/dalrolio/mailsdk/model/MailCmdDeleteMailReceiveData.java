/*
 * Response payload for a delete command, holding one public list field.
 */
package com.dalrolio.mailsdk.model;

import java.util.ArrayList;

public class MailCmdDeleteMailReceiveData {
    //邮件删除成功,服务器返回的邮件id列表
    public ArrayList<String> delSuccList;
}
