/*
 * Gson adapter for Float with the same rules as the Double adapter: numbers and numeric strings
 * are accepted, an empty or unparseable string becomes 0, and arrays or objects are rejected.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 客户端Float类型适配器
 */

public class FloatTypeAdapter extends TypeAdapter<Float> {
    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        out.value(value);
    }

    @Override
    public Float read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case NUMBER:
                // The number is read as a double and narrowed, so 0.1 becomes the nearest float
                // and values beyond float range become infinity.
                return (float) in.nextDouble();
            case STRING:
                String value = in.nextString();
                if (value == null || "".equals(value)) {
                    return 0f;
                }

                try {
                    return Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    return 0f;
                }
            case NULL:
                in.nextNull();
                return null;
            default:
                in.skipValue();
                throw new IllegalArgumentException();

        }
    }
}
