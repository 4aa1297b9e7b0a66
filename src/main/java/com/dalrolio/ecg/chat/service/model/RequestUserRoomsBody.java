/*
 * Request body naming an app and a user; it has no getters, so its values are read only through
 * reflection.
 */
package com.dalrolio.ecg.chat.service.model;

public class RequestUserRoomsBody {
    private String appId;
    private String userId;

    public RequestUserRoomsBody(String appId, String userId){
        this.appId = appId;
        this.userId = userId;
    }
}
