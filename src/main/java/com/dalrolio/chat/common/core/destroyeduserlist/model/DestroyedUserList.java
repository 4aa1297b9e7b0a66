/*
 * Gson-mapped payload of user id strings and a server timestamp, read from the JSON keys
 * "userList" and "serverTime", with a toString that prints both for logging.
 */
package com.dalrolio.chat.common.core.destroyeduserlist.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DestroyedUserList {
    @SerializedName("userList")
    public List<String> userList;
    @SerializedName("serverTime")
    public long serverTime;

    @Override
    public String toString() {
        try {
            return "DestroyedUserList{" +
                    "userList=" + userList +
                    ", serverTime=" + serverTime +
                    '}';
        } catch (Exception e) {
            // Falls back to the default Object form if building the string throws.
            return super.toString();
        }
    }
}
