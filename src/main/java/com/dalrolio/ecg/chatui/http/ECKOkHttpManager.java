/*
 * Sends a parameter map as a JSON POST body through the shared OkHttpClient from HttpManager and
 * reports the outcome to an OkHttpFinishHandler. postMap builds the request and enqueues it, and
 * OkHttp then calls back on its own thread. There, parseResult reads the body and keeps it only if
 * its JSON "code" equals kECKValueOK. The handler receives either a result map with a null error,
 * or null together with the exception raised while building, sending or parsing.
 */
package com.dalrolio.ecg.chatui.http;

import android.text.TextUtils;

import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.common.ECKConst;
import com.dalrolio.ecg.chatui.iInterface.OkHttpFinishHandler;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 基于OkHttp的网络请求封装
 */

public class ECKOkHttpManager {

    private static final String TAG = "ECKHttpManager";

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final ECKOkHttpManager ourInstance = new ECKOkHttpManager();

    public static ECKOkHttpManager getInstance() {
        return ourInstance;
    }

    private ECKOkHttpManager() {
    }

    /**
     * Returns null, not an error, for an unsuccessful status, an empty body or a code other than
     * kECKValueOK. With code 1 the whole JSON object is passed to mapForJsonObject. A missing
     * "code" or a non-JSON body throws a JSONException back to onResponse.
     */
    private Map<String, Object> parseResult(Response response) throws Exception {
        String str = "";
        Map<String, Object> result = null;
        if ((response != null) && (response.isSuccessful())) {
            //okhttp 请求完成后，在onResponse方法回调，在这个回调方法中取到的
            //response 对象可以使用response.body().string()取得服务器返回的内容，这行代码只能被执行一次
            str = response.body() != null ? response.body().string() : "";
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "parseResult-response:" + str);
            }
            if (TextUtils.isEmpty(str)) {
                return result;
            }
            JSONObject json = new JSONObject(str);

            int iRet = json.getInt(ECKConst.kECKParamCode);
            if (iRet == ECKConst.kECKValueOK) {
                result = ECKMapJsonUtil.mapForJsonObject(json);
            }
        } else if (response != null && response.body() != null) {
            // On a failed status the body is closed unread, which releases the connection.
            response.body().close();
        }
        return result;
    }

    //将数据以POST方式提交到服务器
    public void postMap(final String pUrl, Map<String, Object> pParams, final OkHttpFinishHandler finishHander) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "发送POST请求:" + pUrl + "!参数:" + pParams);
        }
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            JSONObject jObj = ECKMapJsonUtil.jsonObjectForMap(pParams);

            Request.Builder rB = new Request.Builder().url(pUrl);
            Request request = null;
            // A null pParams fails this test, so the request has no body and OkHttp sends it as a
            // GET.
            if (pParams instanceof Map) {
                RequestBody requestBody = RequestBody.create(JSON, jObj.toString());
                request = rB.post(requestBody).build();
            } else request = rB.build();

            OkHttpClient ok = HttpManager.getInstance().getHttpClient();
            ok.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "发送POST请求:" + pUrl + "!onFailure:" + e);
                    }

                    if (finishHander != null) {
                        // Network errors, timeouts and cancellations arrive here, and the handler
                        // runs on an OkHttp worker thread, not the caller's thread.
                        finishHander.requestFinish(null, e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "发送POST请求:" + pUrl + ">>>>>>>>>>>>>>" + "服务器返回数据response:" + response);
                    }
                    try {
                        Map<String, Object> result = parseResult(response);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "发送POST请求:" + pUrl + "!服务器返回数据:" + result);
                        }

                        if (finishHander != null) {
                            // A null result here means the server answered but parseResult
                            // rejected the reply, for example code 0 with "User does not exist".
                            finishHander.requestFinish(result, null);
                        }
                    } catch (Exception e) {
                        SDKLog.e(TAG, "发送POST请求:" + pUrl + "!收到服务器数据:" + response + ",解析Json发生异常:" + e);
                        if (finishHander != null) {
                            finishHander.requestFinish(null, e);
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            // Failures while building the request, such as an invalid URL, are reported
            // synchronously on the caller's thread.
            SDKLog.e(TAG, "发送POST请求:" + pUrl + "!构造OkHttp POST请求发生异常:" + ex);
            if (finishHander != null) {
                finishHander.requestFinish(null, ex);
            }
            ex.printStackTrace();
        }
    }
}
