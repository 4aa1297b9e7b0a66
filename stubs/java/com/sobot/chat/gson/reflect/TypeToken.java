package com.sobot.chat.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Stand-in for the repackaged Gson TypeToken of the customer-service SDK: an anonymous subclass
 * captures its type argument, which com.sobot.chat.gson.Gson hands on to the served Gson.
 */
public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
