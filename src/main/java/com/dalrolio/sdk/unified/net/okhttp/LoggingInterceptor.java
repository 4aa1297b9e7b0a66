/*
 * Logs each HTTP exchange at debug level: the URL, headers and JSON request body before sending,
 * then the status, message and JSON response body afterwards. The response body is copied from its
 * buffered source, so the response is returned unchanged and the caller can still read it.
 */
package com.dalrolio.sdk.unified.net.okhttp;

import com.dalrolio.sdk.unified.utils.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String requestBody = null;
        Request request = chain.request();
        RequestBody body = request.body();
        // Only JSON bodies are copied, which keeps other uploads out of the log.
        if (body != null && isJsonMediaType(body.contentType())) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            requestBody = buffer.readUtf8();
        }
        Logger.d("url=" + request.url() + ", headers=" + request.headers()
                + ", requestBody=" + requestBody);
        String responseBody = null;
        Response response = chain.proceed(request);
        ResponseBody responseData = response.body();
        if (responseData != null && isJsonMediaType(responseData.contentType())) {
            responseBody = getResponseBody(responseData);
        }
        Logger.i("LogId=" + response.header("LogId"));
        Logger.d("httpCode=" + response.code()
                + ", httpMessage=" + response.message()
                + ", responseBody=" + responseBody);
        return response;
    }

    private boolean isJsonMediaType(MediaType mediaType) {
        // Matches any content type containing "json", such as "application/json;charset=utf-8".
        return mediaType != null
                && mediaType.toString().toLowerCase(Locale.US).contains("json");
    }

    private String getResponseBody(ResponseBody responseData) {
        try {
            BufferedSource source = responseData.source();
            // Buffers the whole body so it can be copied. clone() below leaves the buffered bytes
            // in place for the caller.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            if (!isPlaintext(buffer)) {
                return null;
            }
            // A length of 0 logs null, while an unknown length of -1 still reads the buffer.
            if (responseData.contentLength() != 0) {
                return buffer.clone().readString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.e("getResponseBody", e);
        }
        return null;
    }

    private boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes and checks up to 16 code points. A control
            // character that is not whitespace marks the body as binary.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }
}
