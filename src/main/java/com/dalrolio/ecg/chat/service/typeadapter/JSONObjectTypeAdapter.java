/*
 * Gson adapter that lets a JSONObject field be read and written: write emits the object's text as
 * raw JSON, and read first takes the whole value as a Gson tree and then converts it.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 客户端JSONObject类型适配器：对象原样转换，JSON文本字符串先解析，其它值读为null
 */

public class JSONObjectTypeAdapter extends TypeAdapter<JSONObject> {
    private final Gson gson;

    public JSONObjectTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public void write(JsonWriter out, JSONObject value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // jsonValue writes the text unquoted, so the object is embedded as JSON and not as a
            // quoted string.
            out.jsonValue(value.toString());
        }
    }

    @Override
    public JSONObject read(JsonReader in) throws IOException {
        JsonElement element = gson.fromJson(in, JsonElement.class);
        try {
            if (element != null && element.isJsonObject()) {
                return new JSONObject(element.toString());
            }
            if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                // A string holding object text, such as "{\"a\":1}", is parsed into an object;
                // "abc" throws and so reads as null.
                return new JSONObject(element.getAsString());
            }
        } catch (JSONException e) {
            // Text that is not a JSON object reads as null.
        }
        return null;
    }
}
