/*
 * Gson adapter for Boolean that accepts JSON booleans, strings and numbers, and rejects arrays or
 * objects.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 客户端Boolean类型适配器，支持数字返回：非0为是，0为不是
 */

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {

        switch (in.peek()) {
            case BOOLEAN:
                return in.nextBoolean();
            case STRING:
                // Only text equal to true, ignoring case, gives true; for example the string "1"
                // gives false.
                return Boolean.parseBoolean(in.nextString());
            case NUMBER:
                return (in.nextInt() == 0) ? false : true;
            case NULL:
                in.nextNull();
                return null;
            default:
                in.skipValue();
                // The value is skipped before throwing, so the reader is already past the bad
                // token.
                throw new IllegalArgumentException();
        }
    }
}
