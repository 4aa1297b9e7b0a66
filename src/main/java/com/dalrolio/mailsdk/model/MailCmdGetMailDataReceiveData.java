/*
 * Response payload wrapping a single MailInfo for a get-mail-data command.
 */
package com.dalrolio.mailsdk.model;

public class MailCmdGetMailDataReceiveData {
    public MailInfo mailData;
}
