/*
 * Init-command payload keyed by mail id, each entry holding creation and update times.
 */
package com.dalrolio.mailsdk.model;

import java.util.HashMap;

public class MailCmdInitMailReceiveData {
    /*
     * return data: {id:{c:"",u""}}
     */
    public HashMap<String, MailSimpleInfo> mailIdTimeMap;
}
