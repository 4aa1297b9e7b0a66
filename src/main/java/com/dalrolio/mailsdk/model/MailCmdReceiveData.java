/*
 * Pairs a return code with a typed payload, both set only by the protected constructor.
 */
package com.dalrolio.mailsdk.model;

public class MailCmdReceiveData<T> {
	private String retCode;
	private T data;

	protected MailCmdReceiveData(String retCode, T data) {
		this.retCode = retCode;
		this.data = data;
	}

}
