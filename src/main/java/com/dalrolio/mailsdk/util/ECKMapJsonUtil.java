/*
 * Converts recursively between org.json trees and plain Java collections. fromJson and toJson each
 * branch on the value's kind, recurse into objects and arrays, and map JSONObject.NULL to and from
 * Java null. Map keys become strings through String.valueOf, so an Integer key 1 becomes "1".
 */
package com.dalrolio.mailsdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSONObject 与 Map 互转：对象转为 HashMap，数组转为 ArrayList，数值与布尔保持 JSONObject 给出的装箱类型
 */
public class ECKMapJsonUtil {

    /**
     * json must not be null, since keys() is called on it directly.
     */
    public static Map<String, Object> mapForJsonObject(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    public static JSONObject jsonObjectForMap(Map map) {
        // The cast holds because toJson returns a JSONObject for every Map input.
        return (JSONObject) toJson(map);
    }

    public static String jsonStringForMap(Map map) {
        return jsonObjectForMap(map).toString();
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return mapForJsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            // Element order is kept, and nested objects and arrays are converted in turn.
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // Scalars come back as JSONObject gave them, except that JSON null becomes Java null.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Object entry : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                try {
                    // A failed put skips only that entry; the remaining entries are still written.
                    json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                } catch (JSONException ignore) {
                    // 非法数值（NaN/无穷）跳过
                }
            }
            return json;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // Values that are neither Map nor List, including a Set, are put as they are; null becomes
        // JSONObject.NULL so the key is kept.
        return value == null ? JSONObject.NULL : value;
    }
}
