/*
 * Reports events by posting each DotParam, serialised to JSON, to the client_log path under the
 * area's dot base URL. The Retrofit service is built once per instance with the dot HTTP client,
 * so the area is fixed at construction. Each dot call starts the request on the io scheduler and
 * returns at once. Results are only logged, and nothing is retried or returned to the caller.
 * wrongThreadExceptionDot builds an error event and sends it through the DotApi that
 * ChatCommonManager holds, if it holds one.
 */
package com.dalrolio.chat.common.dot.impl;

import android.os.Looper;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.dot.DotApi;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.http.ConstUrl;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.util.ServerSetting;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 事件以 JSON 发往 ConstUrl.getDotUrl(areaType) + client_log，失败只记日志
 */
public class DotApiImpl implements DotApi {
    private static final String TAG = "DotApiImpl";

    interface DotService {
        /**
         * Declaring a RequestBody parameter makes Retrofit send the prepared bytes as they are,
         * instead of passing the body to the Gson converter.
         */
        @POST("client_log")
        Single<Result<JsonObject>> dot(@Body RequestBody body);
    }

    private final DotService service;

    public DotApiImpl(int areaType) {
        // Whatever ServerSetting.url returns must end in a slash, or Retrofit's baseUrl throws
        // IllegalArgumentException.
        service = new Retrofit.Builder()
                .baseUrl(ServerSetting.url(ConstUrl.getDotUrl(areaType)))
                .client(HttpManager.getInstance().getDotClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DotService.class);
    }

    @Override
    public void dot(DotParam param) {
        try {
            // JSONHelper does the serialising here, so the JSON sent follows its rules rather than
            // those of the Gson converter registered on the service.
            RequestBody body = RequestBody.create(HttpManager.JSON, JSONHelper.toJson(param));
            // subscribeOn moves the request to the io pool, and with no observeOn the callbacks
            // run there too, off the caller's thread.
            service.dot(body).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Result<JsonObject>>() {
                // The Disposable is not kept, so a request cannot be cancelled once started.
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(Result<JsonObject> result) {
                    // The full result is printed only when the ChatSDK debug tag is enabled.
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "client_log onSuccess result: " + result);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    SDKLog.e(TAG, "dot onError: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            // Catches failures while building the body or subscribing, such as a serialisation
            // error, so dot never throws to its caller.
            SDKLog.e(TAG, "dot err:", e);
        }
    }

    /**
     * 在错误线程上更新视图时上报
     */
    public static void wrongThreadExceptionDot(String className, String methodName, String stacktrace) {
        Map<String, Object> map = new HashMap<>();
        map.put("className", className);
        map.put("methodName", methodName);
        map.put("exceptionMessage", stacktrace);
        // Compares the calling thread's looper with the main looper; a thread without a looper
        // gives null, which counts as not main.
        map.put("isMainThread", Looper.myLooper() == Looper.getMainLooper());
        // The method is static, so it reports through the shared DotApi; with none configured the
        // event is dropped without a log.
        DotApi dot = ChatCommonManager.getInstance().getDot();
        if (dot != null) {
            dot.dot(new DotParam(DotParam.ERROR, "wrongThreadExceptionDot", map));
        }
    }
}
