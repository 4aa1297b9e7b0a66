/*
 * Response payload of a get-content command, holding one public map field.
 */
package com.dalrolio.mailsdk.model;

import java.util.Map;

public class MailCmdGetContentReceiveData {
    //邮件内容,key是邮件id,value是内容
    public Map<String, String> mailContentMap;
}
