/*
 * Wraps org.json parsing, building and reading so that callers never handle a JSONException or get
 * a null container back. Bad input and failed conversions are logged under the "EPJson" tag and
 * replaced with an empty object, an empty array, an empty string or a caller default. The parse
 * helpers feed printJsonString. The opt helpers reject a null object or an empty key before
 * delegating to org.json's lenient opt methods. mergeJSONObject and clone copy entries key by key
 * into a fresh object.
 */
package com.dalrolio.sdk.unified.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EPJson {
    private static final String TAG = "EPJson";

    /**
     * Only static helpers, so no instances are allowed.
     */
    private EPJson() {

    }

    /**
     * Null, empty or malformed text yields a new empty object, so the result is never null; for
     * example "[1]" is not an object and returns {}.
     */
    public static JSONObject toJSONObject(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return new JSONObject(data);
            } catch (Exception e) {
                Log.w(TAG, "Convert JSONObject failed: " + data, e);
            }
        }
        return new JSONObject();
    }

    /**
     * Indents with four spaces; because toJSONObject turns bad input into {}, malformed text
     * prints as "{}" rather than failing.
     */
    public static String printJsonString(String data) {
        JSONObject json = toJSONObject(data);
        try {
            return json.toString(4);
        } catch (JSONException e) {
            Log.w(TAG, "Convert JSONObject failed: " + data, e);
            return "";
        }
    }

    /**
     * A null map and a failed conversion both return "", while an empty map gives "{}", so ""
     * marks either of the first two cases.
     */
    public static String toJsonString(Map<String, Object> data) {
        String result = "";
        try {
            if (data != null) {
                result = new JSONObject(data).toString();
            }
        } catch (Exception e) {
            Log.w(TAG, "Convert JSONObject failed: " + data, e);
        }
        return result;
    }

    /**
     * Same contract as toJSONObject but for arrays: bad or empty text gives [].
     */
    public static JSONArray toJSONArray(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return new JSONArray(data);
            } catch (Exception e) {
                Log.w(TAG, "Convert JSONArray failed: " + data, e);
            }
        }
        return new JSONArray();
    }

    /**
     * org.json rejects a null key and NaN or infinite numbers; those errors, and a
     * NullPointerException from a null jsonObj, are logged and the object is left unchanged.
     */
    public static void put(JSONObject jsonObj, String key, Object value) {
        try {
            jsonObj.put(key, value);
        } catch (Exception e) {
            Log.w(TAG, "put failed, key: " + key + ", value: " + value, e);
        }
    }

    public static void put(JSONArray jsonArray, Object value) {
        try {
            jsonArray.put(value);
        } catch (Exception e) {
            Log.w(TAG, "Put failed, value: " + value);
        }
    }

    /**
     * Falls back to a new empty object when the parent is null, the key is empty, or the value is
     * missing or not an object, so chained reads need no null checks.
     */
    public static JSONObject optJSONObject(JSONObject jsonObj, String key) {
        JSONObject jsonObject = null;
        if (jsonObj != null && !TextUtils.isEmpty(key)) {
            jsonObject = jsonObj.optJSONObject(key);
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    public static JSONArray optJSONArray(JSONObject jsonObj, String key) {
        JSONArray jsonArray = null;
        if (jsonObj != null && !TextUtils.isEmpty(key)) {
            jsonArray = jsonObj.optJSONArray(key);
        }
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    public static String optString(JSONObject jsonObj, String key) {
        return optString(jsonObj, key, "");
    }

    /**
     * The isNull check runs first so that an explicit JSON null returns def instead of org.json's
     * "null" text; non-string values are converted, e.g. {"a":5} gives "5".
     */
    public static String optString(JSONObject jsonObj, String key, String def) {
        String value = null;
        if (jsonObj != null && !TextUtils.isEmpty(key)) {
            if (jsonObj.isNull(key))
                return def;
            value = jsonObj.optString(key, def);
        }
        // value stays null only when the object is null or the key is empty, and then def is
        // returned.
        return value != null ? value : def;
    }

    /**
     * org.json converts numeric strings, e.g. "12" gives 12, and a missing or unconvertible value
     * gives 0.
     */
    public static int optInt(JSONObject jsonObj, String key) {
        return (jsonObj != null && !TextUtils.isEmpty(key)) ? jsonObj.optInt(key) : 0;
    }

    public static int optInt(JSONObject jsonObj, String key, int def) {
        return (jsonObj != null && !TextUtils.isEmpty(key)) ? jsonObj.optInt(key, def) : def;
    }

    public static long optLong(JSONObject jsonObj, String key) {
        return (jsonObj != null && !TextUtils.isEmpty(key)) ? jsonObj.optLong(key) : 0;
    }

    public static long optLong(JSONObject jsonObj, String key, long def) {
        return (jsonObj != null && !TextUtils.isEmpty(key)) ? jsonObj.optLong(key, def) : def;
    }

    /**
     * Short-circuits to false for a null object or empty key; org.json also accepts "true" or
     * "false" strings in any case.
     */
    public static boolean optBoolean(JSONObject jsonObj, String key) {
        return (jsonObj != null && !TextUtils.isEmpty(key)) && jsonObj.optBoolean(key);
    }

    public static boolean optBoolean(JSONObject jsonObj, String key, boolean def) {
        return (jsonObj != null && !TextUtils.isEmpty(key)) ? jsonObj.optBoolean(key, def) : def;
    }

    /**
     * json2 is copied after json1, so json2 wins on a shared key: {"a":1} merged with
     * {"a":2,"b":3} gives {"a":2,"b":3}. A null side is skipped.
     */
    public static JSONObject mergeJSONObject(JSONObject json1, JSONObject json2) {
        JSONObject merge = new JSONObject();
        Iterator it;
        String key;
        if (json1 != null) {
            it = json1.keys();
            while (it.hasNext()) {
                key = (String) it.next();
                put(merge, key, json1.opt(key));
            }
        }

        if (json2 != null) {
            it = json2.keys();
            while (it.hasNext()) {
                key = (String) it.next();
                put(merge, key, json2.opt(key));
            }
        }
        return merge;
    }

    /**
     * If a put throws partway, the keys copied before it stay in the result and the rest are
     * dropped.
     */
    public static JSONObject clone(JSONObject jsonObj) {
        JSONObject jsonResult = new JSONObject();
        try {
            if (jsonObj != null) {
                Iterator<String> it = jsonObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    jsonResult.put(key, jsonObj.get(key));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Clone JSONObject failed", e);
        }

        return jsonResult;
    }
}
