/*
 * Holds one Gson-exposed long, banToTime, read from JSON.
 */
package com.dalrolio.ecg.chat.core.handler.model;

import com.google.gson.annotations.Expose;

public class UserStatus {
    @Expose
    private long banToTime;

    public long getBanToTime() {
        return banToTime;
    }
}
