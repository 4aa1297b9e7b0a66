/*
 * Generic response envelope: a string return code, a typed payload and a failure reason.
 */
package com.dalrolio.mailsdk.model;

public class MailResult<T> {
    public String retCode;
    public T data;
    public String failReason;

    @Override
    public String toString() {
        // Payload types without their own toString print as class name and hash.
        return "MailResult{" +
                "retCode='" + retCode + '\'' +
                ", data=" + data +
                ", failReason='" + failReason + '\'' +
                '}';
    }
}
