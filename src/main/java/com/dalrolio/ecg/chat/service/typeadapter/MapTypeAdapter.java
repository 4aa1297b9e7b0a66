/*
 * Gson adapter for Map<String, Object> that works with plain Java collections instead of Gson tree
 * types. read builds HashMaps and ArrayLists by recursion through readMap and readValue, and write
 * walks maps, lists, numbers and booleans through writeValue, writing any other value as its
 * string.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端Map类型适配器：对象读为HashMap，数组读为ArrayList，整数读为Integer或Long(与JSONObject一致)
 */

public class MapTypeAdapter extends TypeAdapter<Map<String, Object>> {
    @Override
    public void write(JsonWriter out, Map<String, Object> value) throws IOException {
        writeValue(out, value);
    }

    @Override
    public Map<String, Object> read(JsonReader in) throws IOException {
        // A JSON null in place of the whole map reads as null; any other token that is not an
        // object makes beginObject throw.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return readMap(in);
    }

    private Map<String, Object> readMap(JsonReader in) throws IOException {
        Map<String, Object> map = new HashMap<>();
        in.beginObject();
        while (in.hasNext()) {
            // When a key repeats, the last value wins, because HashMap.put replaces the earlier
            // one.
            map.put(in.nextName(), readValue(in));
        }
        in.endObject();
        return map;
    }

    private Object readValue(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_OBJECT:
                return readMap(in);
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(readValue(in));
                }
                in.endArray();
                return list;
            case NUMBER:
                // The number is read as text into a BigDecimal, so its exact digits are kept
                // before a Java type is chosen.
                BigDecimal number = new BigDecimal(in.nextString());
                // Whole numbers become Integer when they fit and Long otherwise; 7 gives Integer
                // 7, 3000000000 gives a Long, 2.0 strips to scale 0 and gives Integer 2, and 2.5
                // gives a Double.
                if (number.scale() <= 0 || number.stripTrailingZeros().scale() <= 0) {
                    long value = number.longValue();
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                        return (int) value;
                    }
                    return value;
                }
                return number.doubleValue();
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                return in.nextString();
        }
    }

    private void writeValue(JsonWriter out, Object value) throws IOException {
        if (value instanceof Map) {
            out.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are written with String.valueOf, so a null key becomes the name "null".
                out.name(String.valueOf(entry.getKey()));
                writeValue(out, entry.getValue());
            }
            out.endObject();
        } else if (value instanceof List) {
            out.beginArray();
            for (Object item : (List<?>) value) {
                writeValue(out, item);
            }
            out.endArray();
        } else if (value instanceof Number) {
            out.value((Number) value);
        } else if (value instanceof Boolean) {
            out.value((Boolean) value);
        } else if (value == null) {
            out.nullValue();
        } else {
            out.value(String.valueOf(value));
        }
    }
}
