package com.sobot.chat.gson;

import java.lang.reflect.Type;

/**
 * Stand-in for the Gson copy that the customer-service SDK repackages (the SDK is not here): it
 * hands each call on to the served com.google.gson.Gson.
 */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
