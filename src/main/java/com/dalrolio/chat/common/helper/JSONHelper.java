/*
 * Wraps two shared Gson instances, one with default settings and one that reads and writes only
 * fields marked @Expose, behind static methods that turn objects into JSON text and back, working
 * from strings, parsed JsonElement trees or UTF-8 files. The conversion methods never throw: they
 * log through SDKLog and return null. A null result can therefore mean null or empty input,
 * malformed JSON, a missing file, or JSON that itself decodes to null. The file readers open a
 * stream chain and a fresh default Gson on each call, and close the whole chain in finally through
 * closeQuietly.
 */
package com.dalrolio.chat.common.helper;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * JSON工具
 */
public class JSONHelper {
    private static final String TAG = "JSONHelper";

    /**
     * 使用默认情况下缓存的Gson对象
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * 使用默认情况下缓存的Gson对象,要求必须使用@Expose注解
     */
    private static final Gson GSON_REQUIRE_EXPOSE = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    /**
     * 获取Gson对象,其中序列化或反序列化配置为默认
     */
    public static Gson getGson() {
        // Returns the shared instance itself, so callers get exactly the configuration that toJson
        // and fromJson use.
        return GSON;
    }

    /**
     * 获取Gson对象,其中序列化或反序列化配置为默认,但是对需要执行JSON操作的变量,必须使用@Expose注解
     */
    public static Gson getGsonRequireExpose() {
        // With this instance, fields without @Expose are skipped in both directions: they are left
        // out of output, and on input they keep their default value.
        return GSON_REQUIRE_EXPOSE;
    }

    /**
     * 把对象转换成String字符串.如果出现异常,返回null
     */
    public static String toJson(Object src) {
        // Gson would turn a null source into the text "null"; this early return gives a Java null
        // instead, the same result as a failure.
        if (null == src) {
            return null;
        }
        try {
            // Without a type argument Gson serializes using src.getClass().
            return GSON.toJson(src);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
            return null;
        }
    }

    /**
     * 把对象转换成String字符串.如果出现异常,返回null
     *
     * @param typeOfSrc 对象的泛型
     */
    public static String toJson(Object src, Type typeOfSrc) {
        if (null == src) {
            return null;
        }
        try {
            // typeOfSrc, such as a TypeToken type for a List of some element class, gives Gson the
            // declared generic type instead of the erased runtime class.
            return GSON.toJson(src, typeOfSrc);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
            return null;
        }
    }

    /**
     * 使用默认的Gson对象把json字符串转换成指定类型的对象.如果出现异常,返回null
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            // TextUtils.isEmpty is true only for null or a zero-length string, so a
            // whitespace-only string still reaches Gson.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // Malformed text raises a JsonSyntaxException, which the catch turns into null; the
            // JSON text null also yields null, so callers cannot tell these cases apart.
            return GSON.fromJson(json, classOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * 使用默认的Gson对象把json字符串转换成指定类型的对象.如果出现异常,返回null
     *
     * @param typeOfT 对象的泛型
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // This form is needed for generics: for example, a TypeToken type for List<String>
            // with the input ["a","b"] yields a two-element list.
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * 使用默认的Gson对象把json字符串转换成指定类型的对象.如果出现异常,返回null
     */
    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        // Only a Java null is rejected here; a JsonNull element goes on to Gson, which maps it to
        // null.
        if (null == json) {
            return null;
        }

        try {
            return GSON.fromJson(json, classOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * 使用默认的Gson对象把json字符转换成指定类型的对象.如果出现异常,返回null
     *
     * @param typeOfT 对象的泛型
     */
    public static <T> T fromJson(JsonElement json, Type typeOfT) {
        if (null == json) {
            return null;
        }

        try {
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJson", e);
            return null;
        }
    }

    /**
     * 使用缓存的Gson对象GSON_REQUIRE_EXPOSE把json字符串转换成指定类型的对象.如果出现异常,返回null
     */
    public static <T> T fromJsonRequireExpose(String json, Class<T> classOfT) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // Only @Expose fields are filled: for {"a":1,"b":2} where only a is annotated, b keeps
            // its default value.
            return GSON_REQUIRE_EXPOSE.fromJson(json, classOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJsonRequireExpose", e);
            return null;
        }
    }

    /**
     * 使用缓存的Gson对象GSON_REQUIRE_EXPOSE把json字符串转换成指定类型的对象.如果出现异常,返回null
     */
    public static <T> T fromJsonRequireExpose(String json, Type typeOfT) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return GSON_REQUIRE_EXPOSE.fromJson(json, typeOfT);
        } catch (Exception e) {
            SDKLog.e(TAG, "fromJsonRequireExpose", e);
            return null;
        }
    }

    /**
     * 使用缓存的Gson对象GSON_REQUIRE_EXPOSE把对象转换成String字符串.如果出现异常,返回null
     */
    public static String toJsonRequireExpose(Object src) {
        if (null == src) {
            return null;
        }
        try {
            // Only @Expose fields appear in the output, so an object with none of them serializes
            // as {}.
            return GSON_REQUIRE_EXPOSE.toJson(src);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
            return null;
        }
    }

    /**
     * 使用缓存的Gson对象GSON_REQUIRE_EXPOSE把对象转换成String字符串.如果出现异常,返回null
     *
     * @param typeOfSrc 对象的泛型
     */
    public static String toJsonRequireExpose(Object src, Type typeOfSrc) {
        if (null == src) {
            return null;
        }
        try {
            return GSON_REQUIRE_EXPOSE.toJson(src, typeOfSrc);
        } catch (Exception e) {
            SDKLog.e(TAG, "toJson", e);
            return null;
        }
    }

    /**
     * 使用默认的Gson对象把 JSON 文件内容转换成指定类型的对象
     *
     * @param filePath      JSON 文件路径
     * @param classOfT      目标数据类型的 Class
     * @param <T>           返回泛型
     * @return              转换后的对象，如果出现异常会返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseJsonFromFile(String filePath, Class<T> classOfT) {
        // 空值校验
        if (filePath == null || filePath.trim().isEmpty()) {
            // A whitespace-only path is rejected too, because trim leaves it empty.
            SDKLog.e(TAG, "文件路径不能为空");
            return null;
        }

        if (classOfT == null) {
            SDKLog.e(TAG, "目标类型不能为空");
            return null;
        }

        // 检查文件是否存在
        File file = new File(filePath);
        // Directories are rejected along with missing paths; if the file cannot be opened after
        // this check, the IOException branch handles it.
        if (!file.exists() || !file.isFile()) {
            SDKLog.e(TAG, "文件不存在或不是有效文件: " + filePath);
            return null;
        }

        // 确保资源正确释放
        FileInputStream fis = null;
        // Each stream has its own variable so that, if a later constructor fails, the ones already
        // opened are still closed in finally.
        InputStreamReader isr = null;
        BufferedReader br = null;
        JsonReader jsonReader = null;

        try {
            // 创建输入流
            fis = new FileInputStream(file);
            // The file is decoded as UTF-8 whatever the device's default charset is.
            isr = new InputStreamReader(fis, Charset.forName("UTF-8"));
            br = new BufferedReader(isr);
            jsonReader = new JsonReader(br);

            // 使用 GSON 进行解析
            Gson gson = new Gson();
            // A new Gson with the same default settings as GSON is built on each call, so @Expose
            // is not required here.
            return gson.fromJson(jsonReader, classOfT);

        } catch (IOException e) {
            // Reached when the file cannot be opened, for example without read permission; Gson's
            // own read errors are runtime exceptions (JsonIOException, JsonSyntaxException) and
            // fall to the next catch.
            SDKLog.e(TAG, "读取文件时发生IO异常: " + filePath, e);
            return null;
        } catch (Exception e) {
            SDKLog.e(TAG, "解析JSON时发生异常: " + filePath, e);
            return null;
        } finally {
            // 确保所有资源都被正确释放
            closeQuietly(jsonReader);
            // Closing the JsonReader already closes the readers beneath it; these extra closes
            // cover a chain that was only partly built, and a repeated close of a Reader has no
            // effect.
            closeQuietly(br);
            closeQuietly(isr);
            closeQuietly(fis);
        }
    }

    /**
     * 使用默认的Gson对象把 JSON 文件内容转换成指定类型的对象
     *
     * @param filePath      JSON 文件路径
     * @param type          目标数据类型
     * @param <T>           返回泛型
     * @return              转换后的对象，如果出现异常会返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseJsonFromFile(String filePath, Type type) {
        // 空值校验
        if (filePath == null || filePath.trim().isEmpty()) {
            SDKLog.e(TAG, "文件路径不能为空");
            return null;
        }
        // Same flow as the Class overload; the Type form lets a file holding [1,2] be read into a
        // List<Integer>, for example.
        if (type == null) {
            SDKLog.e(TAG, "目标类型不能为空");
            return null;
        }

        // 检查文件是否存在
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            SDKLog.e(TAG, "文件不存在或不是有效文件: " + filePath);
            return null;
        }

        // 确保资源正确释放
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        JsonReader jsonReader = null;

        try {
            // 创建输入流
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, Charset.forName("UTF-8"));
            br = new BufferedReader(isr);
            jsonReader = new JsonReader(br);

            // 使用 GSON 进行解析
            Gson gson = new Gson();
            // Only JsonReader's own failures surface here; an empty or malformed file ends in the
            // catch blocks below with a logged error and null.
            return gson.fromJson(jsonReader, type);

        } catch (IOException e) {
            SDKLog.e(TAG, "读取文件时发生IO异常: " + filePath, e);
            return null;
        } catch (Exception e) {
            SDKLog.e(TAG, "解析JSON时发生异常: " + filePath, e);
            return null;
        } finally {
            // 确保所有资源都被正确释放
            closeQuietly(jsonReader);
            closeQuietly(br);
            closeQuietly(isr);
            closeQuietly(fis);
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        // Close errors are logged as warnings and swallowed, so a failing close in finally never
        // replaces the value already being returned.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                SDKLog.w(TAG, "关闭资源时发生异常", e);
            }
        }
    }
}
