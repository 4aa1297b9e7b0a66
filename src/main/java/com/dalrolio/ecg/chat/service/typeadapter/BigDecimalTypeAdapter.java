/*
 * Gson adapter that writes BigDecimal values as JSON numbers and reads them leniently from numbers
 * or strings, mapping an empty string to zero and anything unparseable or non-scalar to null
 * rather than failing.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * 客户端BigDecimal类型适配器
 */

public class BigDecimalTypeAdapter extends TypeAdapter<BigDecimal> {

    @Override
    public void write(JsonWriter out, BigDecimal value) throws IOException {
        out.value(value);
    }

    @Override
    public BigDecimal read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case NUMBER:
            // Number tokens are read as text too, so the exact digits reach BigDecimal without
            // passing through double.
            case STRING:
                String value = in.nextString();
                if (value == null || "".equals(value)) {
                    return new BigDecimal(0);
                }

                try {
                    return new BigDecimal(value);
                } catch (NumberFormatException e) {
                    return null;
                }

            case NULL:
                in.nextNull();
                return null;

            default:
                in.skipValue();
                return null;
        }
    }
}
