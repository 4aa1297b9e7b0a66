package com.dalrolio.ecg.chat.alliance.model;

/**
 * Reply to a rank change: code 1 is success.
 */
public class OperationResult {
    private int code;
    private String message;

    public boolean isSuccess() {
        return code == 1;
    }

    public String getMessage() {
        return message;
    }
}
