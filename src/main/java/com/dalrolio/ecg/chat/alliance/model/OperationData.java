package com.dalrolio.ecg.chat.alliance.model;

/**
 * One rank change in the request body: the user, the old rank and the new rank (-1 for none).
 */
public class OperationData {
    private String userId;
    private int oldValue;
    private int newValue;

    public OperationData(String userId, int oldValue, int newValue) {
        this.userId = userId;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getUserId() {
        return userId;
    }

    public int getOldValue() {
        return oldValue;
    }

    public int getNewValue() {
        return newValue;
    }
}
