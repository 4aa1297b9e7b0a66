/*
 * Base for API classes that POST a parameter map as JSON with signed headers and pass the outcome
 * to an OkHttp callback. sendRequest gives each call a log id and buildRequest adds a timestamp
 * and an MD5 sign. The shared OkHttpHelper client then runs the request asynchronously. Subclasses
 * supply the sign tag and may override the sign mode and whether callbacks move to the main
 * thread.
 */
package com.dalrolio.sdk.unified.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.sdk.unified.net.okhttp.OkHttpHelper;
import com.dalrolio.sdk.unified.utils.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class EPBaseAssistant {

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread OkHttp
     * answers on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected Request buildRequest(String url, String logId, Map<String, Object> params) {
        // A missing gameId becomes the text "null" through String.valueOf, and that text is both
        // sent and signed.
        String gameId = String.valueOf(params.get("gameId"));
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign;
        // Mode 1 signs the whole JSON body. Any other mode signs only the game id: gameId "42",
        // timestamp "1000" and tag "k" give md5("421000k").
        if (getSignType() == 1) {
            JSONObject data = new JSONObject(params);
            sign = Utils.md5(data.toString().concat(timestamp).concat(getSignTag()));
        } else {
            sign = Utils.md5(gameId.concat(timestamp).concat(getSignTag()));
        }
        // Keeps a null MD5 result from reaching addHeader.
        sign = TextUtils.isEmpty(sign) ? "" : sign;
        return new Request.Builder()
                .url(url)
                .addHeader("gameId", gameId)
                .addHeader("timestamp", timestamp)
                .addHeader("sign", sign)
                .addHeader("logId", logId)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8")
                        , (new JSONObject(params)).toString()))
                .build();
    }

    protected void sendRequest(String url, Map<String, Object> params, Callback callback) {
        sendRequest(url, params, false, callback);
    }

    protected void sendRequest(String url, Map<String, Object> params, boolean isUIThread, Callback callback) {
        // The class-name prefix shows which subclass sent the request, and the UUID makes each id
        // distinct.
        String logId = getClass().getSimpleName() + "-" + UUID.randomUUID().toString();
        Request request = buildRequest(url, logId, params);
        OkHttpHelper.send(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) {
                    return;
                }
                // Either the subclass override or the per-call flag is enough to deliver on the
                // main thread.
                if (!switchUIThread() && !isUIThread) {
                    callback.onFailure(call, e);
                } else {
                    mHandler.post(() -> callback.onFailure(call, e));
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (callback == null) {
                        return;
                    }
                    if (!switchUIThread() && !isUIThread) {
                        callback.onResponse(call, response);
                    } else {
                        // An IOException thrown by the caller's onResponse on the main thread is
                        // routed to this wrapper's onFailure, which posts the failure to the main
                        // thread in turn.
                        mHandler.post(() -> {
                            try {
                                callback.onResponse(call, response);
                            } catch (IOException e) {
                                onFailure(call, e);
                            }
                        });
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public int getSignType() {
        return 1;
    }

    public abstract String getSignTag();

    public boolean switchUIThread() {
        return false;
    }
}
