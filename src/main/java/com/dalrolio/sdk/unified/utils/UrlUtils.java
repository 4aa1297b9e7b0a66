package com.dalrolio.sdk.unified.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

public class UrlUtils {

    /**
     * 获取域名
     *
     * @param uriString uriString
     * @return String 完整域名
     */
    public static String getDomain(String uriString) {
        // Returns null both for unparsable text and for a URI with no host, such as "a/b"; a null
        // argument is not caught, because URI's constructor throws NullPointerException.
        String host = null;
        try {
            URI uri = new URI(uriString);
            host = uri.getHost();
        } catch (URISyntaxException e) {
            Logger.e("getDomain", e.getMessage());
        }
        return host;
    }

    // 拼接https
    public static String getHttpsUrl(String url) {
        return "https://" + url;
    }

    /**
     * Map 转化为 Get 方式传值字符串
     *
     * @param url       url
     * @param jsonParam param
     * @return String
     */
    public static String urlJoinQueryParams(String url, Map<String, String> jsonParam) {
        // An empty url gives the query alone with no "?"; values are encoded with Uri.encode but
        // keys are appended as they are. For example, url "u" with {a:"1 2", b:""} gives
        // "u?a=1%202", in map iteration order.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            builder.append(url);
            builder.append("?");
        }
        if (jsonParam != null) {
            Iterator<String> it = jsonParam.keySet().iterator();
            boolean isFirst = true;
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonParam.get(key);
                // Null or empty values are skipped entirely; if every value is skipped the result
                // is just the url followed by "?".
                if (!TextUtils.isEmpty(value)) {
                    if (!isFirst) {
                        builder.append("&");
                    }
                    builder.append(key);
                    builder.append("=");
                    builder.append(Uri.encode(value));
                    isFirst = false;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Unicode转String
     *
     * @param theString theString
     * @return String
     */
    public static String decodeUnicodeToString(String theString) {
        char aChar;
        int len = theString.length();
        StringBuilder outBuffer = new StringBuilder(len);
        for (int x = 0; x < len; x++) {
            aChar = theString.charAt(x);
            // a "\\uXXXX" escape needs five more characters after the backslash
            if (aChar == '\\' && x + 5 < len && theString.charAt(x + 1) == 'u') {
                char value = 0;
                for (int i = 0; i < 4; i++) {
                    char hexChar = Character.toLowerCase(theString.charAt(x + 2 + i));
                    if (('0' > hexChar || hexChar > '9') && ('a' > hexChar || hexChar > 'f')) {
                        value = 0;
                        break;
                    }
                    value |= Character.digit(hexChar, 16) << (3 - i) * 4;
                }
                if (value > 0) {
                    // Five here plus the loop's increment skips all six characters of the escape.
                    x += 5;
                    outBuffer.append(value);
                    continue;
                }
            }
            outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }
}
