/*
 * Sends one JSON event to a fixed URL as an asynchronous POST through the shared OkHttp client,
 * and passes no result back to the caller.
 */
package com.dalrolio.ecg.chat.dot.impl;

import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.dot.ChatDotApi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 聊天打点实现
 */
public class ChatDotImpl implements ChatDotApi {
    private static final String TAG = "ChatDotImpl";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String mUrl;

    public ChatDotImpl(String url){
        mUrl = url;
    }

    @Override
    public void dot(JSONObject jsonObject) {
        // A null object, or a URL that OkHttp cannot parse, throws inside this block and is only
        // logged, so dot itself never throws.
        try{
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG,"param:" + jsonObject.toString());
            }
            Request request = new Request.Builder().url(mUrl).post(body).build();
            // enqueue returns at once; the callbacks run later on OkHttp's threads, and failures
            // are only logged.
            HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SDKLog.e(TAG,"e:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try{
                        //warning:必须手动释放
                        response.close();
                    }catch (Exception e){
                        SDKLog.e(TAG,"onResponse-close-e:" + e.getMessage());
                    }
                }
            });
        }catch (Exception exception){
            SDKLog.e(TAG, "e:" + exception.getMessage());
        }
    }
}
