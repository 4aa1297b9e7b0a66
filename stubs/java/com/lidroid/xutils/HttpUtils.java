/*
 * Sends each request once, with no retry. sendSync hands back a reply of status 300 or more
 * instead of throwing an HttpException, as xUtils 2 does for such replies.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for xUtils 2's HttpUtils (the library is not served, and it sat on Apache HttpClient):
 * form requests over HttpURLConnection. sendSync answers with the status and body of any reply
 * and throws only when no reply came; send runs on its own thread and tells the callback on the
 * main thread, a status of 300 or more as a failure.
 */
public class HttpUtils {
    private static final int CONNECT_TIMEOUT = 15 * 1000;

    private final String userAgent;
    private int soTimeout = CONNECT_TIMEOUT;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils(String userAgent) {
        this.userAgent = userAgent;
    }

    /** xUtils keeps only GET answers in its cache; these requests are all posts, so nothing is kept. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    final ResponseStream stream = sendSync(method, url, params);
                    if (stream.getStatusCode() < 300) {
                        final ResponseInfo<T> info = new ResponseInfo<T>((T) stream.readString());
                        mainHandler.post(() -> callBack.onSuccess(info));
                    } else {
                        final HttpException error = new HttpException("status " + stream.getStatusCode());
                        mainHandler.post(() -> callBack.onFailure(error, stream.readString()));
                    }
                } catch (final HttpException e) {
                    mainHandler.post(() -> callBack.onFailure(e, e.getMessage()));
                }
            }
        }).start();
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(soTimeout);
            connection.setRequestMethod(method.name());
            if (userAgent != null && !userAgent.isEmpty()) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write((params == null ? "" : params.getFormBody()).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ResponseStream(status, in == null ? "" : read(in));
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
