/*
 * Wraps one shared Gson instance and one shared Moshi instance behind static helpers that turn
 * objects into JSON strings and back. Every helper returns null instead of throwing. A null object
 * or an empty string returns at once, and any exception from the library is logged under the class
 * tag and swallowed. Callers therefore see null for both "nothing" and "failed" and cannot tell
 * them apart.
 */
package com.dalrolio.chat.common.unity;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.moshi.Moshi;

import java.lang.reflect.Type;

public class JSONHelper {
    private static final String TAG = "JSONHelper";
    /**
     * Built once and reused for every call; Gson instances are thread-safe, so all static callers
     * can share this one.
     */
    private static final Gson GSON = new GsonBuilder().create();

    public static final Moshi MOSHI = new Moshi.Builder().build();

    public static Gson getGson() {
        return GSON;
    }

    public static Moshi getMoshi() {
        return MOSHI;
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return GSON.toJson(obj);
        } catch (Exception e) {
            Log.e(TAG, "toJson", e);
            return null;
        }
    }

    /**
     * The Moshi adapter for adapterClazz is looked up from MOSHI on every call rather than cached
     * here.
     */
    public static <T> String toJsonWithMoshi(T obj, Class<T> adapterClazz) {
        if (obj == null) {
            return null;
        }
        try {
            return getMoshi().adapter(adapterClazz).toJson(obj);
        } catch (Exception e) {
            Log.e(TAG, "toJson", e);
            return null;
        }
    }

    /**
     * Passing typeOfT lets Gson keep generic type arguments, such as the element type of a List,
     * that obj.getClass() alone would lose.
     */
    public static String toJson(Object obj, Type typeOfT) {
        if (obj == null) {
            return null;
        }
        try {
            return GSON.toJson(obj, typeOfT);
        } catch (Exception e) {
            Log.e(TAG, "toJson", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // TextUtils.isEmpty treats both null and "" as empty, so neither reaches Gson.
            if (TextUtils.isEmpty(json)){
                return null;
            }
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, "fromJson", e);
            return null;
        }
    }

    public static <T>  T fromJsonWithMoshi(String json, Class<T> adapterClazz) {
        try {
            // Unlike the Gson variants, a null target class is also rejected before any library
            // call.
            if (TextUtils.isEmpty(json)|| adapterClazz == null){
                return null;
            }
            return getMoshi().adapter(adapterClazz).fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "fromJson", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            if (TextUtils.isEmpty(json)){
                return null;
            }
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            Log.e(TAG, "fromJson", e);
            return null;
        }
    }

}
