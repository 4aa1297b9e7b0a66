/*
 * Builds one Retrofit service for a given base URL on the shared dot HTTP client, and sends each
 * JSON payload to it asynchronously. The constructor creates the service once. dot wraps the
 * params as a UTF-8 JSON request body, retries failed calls, and runs both the request and its
 * callbacks on one scheduler thread shared by every instance. Results and failures are only
 * logged; nothing is returned to the caller.
 */
package com.dalrolio.mailsdk.dot.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.dot.MailDotApi;
import com.dalrolio.mailsdk.dot.MailDotService;
import com.dalrolio.mailsdk.http.MailHttpManager;
import com.google.gson.JsonObject;

import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MailDotApiImpl implements MailDotApi {

    private final static String TAG = "MailDotApiImpl";

    private MailDotService service;
    private String mUrl;
    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Keep-alive for idle pool threads, in milliseconds as passed to the executor below.
     */
    private static final int RX_THREAD_ALIVE_TIME = 30;
    /**
     * Static, so every instance shares one worker thread named Dot-Thread. With one thread and an
     * unbounded queue, dot requests from all instances run one after another in submission order,
     * and queued tasks are not rejected for lack of space.
     */
    private static Scheduler scheduler = Schedulers.from(
            new ThreadPoolExecutor(1, 1, RX_THREAD_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, "Dot-Thread");
                }
            }));


    /**
     * The url becomes the Retrofit base URL, and Retrofit's builder throws
     * IllegalArgumentException when it is malformed or its path does not end in a slash, so a bad
     * url fails here in the constructor.
     */
    public MailDotApiImpl(String url){
        mUrl = url;
        service = new Retrofit.Builder()
                .baseUrl(url)
                .client(MailHttpManager.getInstance().getDotClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(MailDotService.class);
    }

    @Override
    public void dot(JSONObject params){
        try {
            // A null params throws here and ends in the catch below, which only logs the message.
            RequestBody body = RequestBody.create(JSON, params.toString());
            if(SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "client_log param:" + params.toString());
            }
            // retry(1000L) resubscribes straight after each failure, up to 1000 more times with no
            // delay, so onError runs only after 1001 failed attempts.
            service.dot(body)
                    .retry(1000L)
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(new SingleObserver<Result<JsonObject>>() {
                        // The Disposable is not kept, so nothing here can cancel a request that is
                        // in flight or retrying.
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Result<JsonObject> jsonObjectResult) {
                            if(SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "client_log onSuccess result: " + jsonObjectResult);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDKLog.e(TAG, "dot onError");
                        }
                    });
        }
        catch (Exception e) {
            SDKLog.e(TAG,"e:"+e.getMessage());

        }
    }
}
