/*
 * Lenient readers for values in a String-keyed map of Objects: each returns 0, an empty string or
 * a new empty container, instead of throwing, when the map, key or value is missing or has the
 * wrong form.
 */
package com.dalrolio.ecg.chat.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ECKSafe {

    /**
     * Parses the value's toString(), so the Long 12 or the String "12" give 12, but the Double
     * 12.0 ("12.0") or "abc" print a stack trace and give 0.
     */
    public static long longForObject(Object object) {
        long id = 0;
        if (object != null && !TextUtils.isEmpty(object.toString())) {
            try {
                id = Long.parseLong(object.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    public static long longForMapKey(Map<String, Object> map, String key) {
        long id = 0;
        if (map != null && !TextUtils.isEmpty(key)) {
            try {
                id = longForObject(map.get(key));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Same rule for int, so "3000000000" overflows int and yields 0.
     */
    public static int intForObject(Object object) {
        int integer = 0;
        if (object != null && !TextUtils.isEmpty(object.toString())) {
            try {
                integer = Integer.parseInt(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return integer;
    }


    public static int intForMapKey(Map<String, Object> map, String key) {
        if (map != null && !TextUtils.isEmpty(key)) {
            return intForObject(map.get(key));
        }
        return 0;
    }


    /**
     * Any non-null value is converted with toString(), e.g. Integer 5 gives "5"; absent and null
     * values give "".
     */
    public static String stringForMapKey(Map<String, Object> map, String key) {
        if (map != null && !TextUtils.isEmpty(key)) {
            try {
                return map.get(key) != null ? map.get(key).toString() : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns the stored map itself, so writes to the result change the outer map; any other value
     * gives a detached empty HashMap.
     */
    public static Map<String, Object> mapForMapKey(Map<String, Object> map, String key) {
        if (map != null && !TextUtils.isEmpty(key)) {
            Object object = map.get(key);
            if (object instanceof Map) {
                return (Map<String, Object>) object;
            }

        }
        return new HashMap<>();
    }

    /**
     * Only ArrayList instances pass the check; another List type gives a new empty list.
     */
    public static ArrayList arryListForMapKey(Map<String, Object> map, String key) {
        if (map != null && !TextUtils.isEmpty(key)) {
            Object object = map.get(key);
            if (object instanceof ArrayList) {
                return (ArrayList) object;
            }

        }
        return new ArrayList();
    }

}
