/*
 * Gson adapter for Double that reads JSON numbers directly and numeric strings by parsing, turning
 * an empty or unparseable string into 0.0 and failing on arrays or objects.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 客户端Double类型适配器
 */

public class DoubleTypeAdapter extends TypeAdapter<Double> {
    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case NUMBER:
                return in.nextDouble();
            case STRING:
                String value = in.nextString();
                if (value == null || "".equals(value)) {
                    return 0d;
                }

                try {
                    // Double.parseDouble trims surrounding whitespace, so " 2.5 " gives 2.5, while
                    // "abc" falls to the catch and gives 0.0.
                    return Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return 0d;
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
