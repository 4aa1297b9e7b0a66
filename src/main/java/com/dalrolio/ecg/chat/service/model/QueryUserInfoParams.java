/*
 * Request body listing user ids to look up; the array is stored as given, not copied.
 */
package com.dalrolio.ecg.chat.service.model;

public class QueryUserInfoParams {
    private String[] userIdArray;

    public QueryUserInfoParams(String[] userIdArray){
        this.userIdArray = userIdArray;
    }
}
