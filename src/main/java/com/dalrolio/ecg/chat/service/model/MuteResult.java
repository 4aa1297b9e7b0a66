package com.dalrolio.ecg.chat.service.model;

/**
 * Reply of ban_by_mod. The code is copied from the reply envelope; respKey names the dialog text
 * to show.
 */
public class MuteResult {
    private int code;
    private String respKey;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRespKey() {
        return respKey;
    }

    @Override
    public String toString() {
        return "MuteResult{" +
                "code=" + code +
                ", respKey='" + respKey + '\'' +
                '}';
    }
}
