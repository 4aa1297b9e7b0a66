/*
 * Gson adapter for Long that reads JSON numbers and numeric strings, retrying through BigDecimal
 * when the text is not a plain long, and rejecting arrays or objects.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * 客户端Long类型适配器
 */

public class LongTypeAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException
    {
        out.value(value);
    }

    @Override
    public Long read(JsonReader in) throws IOException
    {
        switch (in.peek()) {
            case NUMBER:
                try {
                    return in.nextLong();
                } catch (NumberFormatException e) {
                    // 有可能是浮点或者去掉小数点有可能会超范围
                    return new BigDecimal(in.nextString()).longValue();
                }
            case STRING:
                String value = in.nextString();
                if (value == null || "".equals(value)) {
                    return 0L;
                }

                try {
                    return Long.parseLong(value);
                } catch (NumberFormatException e) {
                    try {
                        BigDecimal bd = new BigDecimal(value);
                        // longValue drops the fraction, so "1.5e3" gives 1500 and "-2.9" gives -2;
                        // beyond long range only the low 64 bits are kept.
                        return bd.longValue();
                    } catch (NumberFormatException e2) {
                        // Text that is neither, such as "n/a", gives 0.
                        return 0L;
                    }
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
