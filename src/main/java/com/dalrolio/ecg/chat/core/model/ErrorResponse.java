/*
 * Carries an error code, message and message-type number behind getters only; nothing here sets
 * them, so they stay 0 or null unless filled reflectively, as by Gson.
 */
package com.dalrolio.ecg.chat.core.model;

import com.google.gson.annotations.Expose;

public class ErrorResponse {

    /**
     * 错误码
     */
    @Expose
    private int errorCode;
    /**
     * 错误信息
     */
    @Expose
    private String errorMessage;
    @Expose
    private int errorMessageType;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorMessageType() {
        return errorMessageType;
    }

}
