/*
 * Gson adapter that reads any JSON value into a String: strings and numbers keep their text,
 * booleans become "true" or "false", null stays null, and objects or arrays are read whole and
 * returned as compact JSON text.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 客户端String类型适配器，数字与布尔按文本读取，对象与数组读为其JSON文本
 */

public class StringTypeAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case STRING:
            case NUMBER:
                return in.nextString();
            case BOOLEAN:
                return String.valueOf(in.nextBoolean());
            case NULL:
                in.nextNull();
                return null;
            default:
                return JsonParser.parseReader(in).toString();
        }
    }
}
