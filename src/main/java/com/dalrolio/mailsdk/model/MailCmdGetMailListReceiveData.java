/*
 * Response payload for a get-mail-list command: one list of MailInfo.
 */
package com.dalrolio.mailsdk.model;

import java.util.ArrayList;

public class MailCmdGetMailListReceiveData {
    public ArrayList<MailInfo> mailList;
}
