/*
 * Gson adapter for Integer that reads JSON numbers and numeric strings, falling back to decimal
 * parsing when the text is not a plain int, and rejecting arrays or objects.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * 客户端Integer类型适配器
 */

public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException
    {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException
    {
        switch (in.peek()) {
            case NUMBER:
                try {
                    // A fraction such as 7.9 or a value past int range makes nextInt throw, and
                    // the catch reads the same token as a double, so 7.9 gives 7 and 5e9 saturates
                    // at Integer.MAX_VALUE.
                    return in.nextInt();
                } catch (NumberFormatException e) {
                    // 有可能是浮点或者去掉小数点有可能会超范围
                    return (int) in.nextDouble();
                }
            case STRING:
                String value = in.nextString();
                if (value == null || "".equals(value)) {
                    return 0;
                }

                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    try {
                        // Decimal text such as "12.7" lands here and gives 12, and "3000000000"
                        // gives Integer.MAX_VALUE; text BigDecimal cannot parse gives 0.
                        BigDecimal bd = new BigDecimal(value);
                        // Values inside int range are truncated exactly; values outside it saturate.
                        double d = bd.doubleValue();
                        return d > Integer.MIN_VALUE - 1.0 && d < Integer.MAX_VALUE + 1.0 ? bd.intValue() : (int) d;
                    } catch (NumberFormatException e2) {
                        return 0;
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
