/*
 * Uploads one local file as a multipart form POST and reports the server's answer to a
 * FileTransferListener. upload checks its inputs, wraps the form in ExMultipartBody together with
 * the listener, and enqueues the request on the shared heavy OkHttp client, so it returns before
 * the transfer ends. The OkHttp callback hands a transport failure to onRequestFailure and any
 * response to onRequestResponse. onRequestResponse parses the JSON reply and calls
 * onTransferComplete or onTransferError. failDot records an upload_img error dot with user,
 * network and file details when that dot is enabled. It runs on transport failures, on exceptions
 * thrown inside upload, and on a non-success code inside a 2xx reply.
 */
package com.dalrolio.ecg.chat.filetransfer.interval;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadManager {
    private static final String TAG = "UploadManager";
    public static final String IMAGE_IS_NOT_SAFE = "image is not safe";
    private static final String UPLOAD_IMG_TAG = "upload_img";

    /**
     * Fixed multipart boundary, used for every request instead of a random one.
     */
    private static final String BOUNDARY = "WebAppBoundary";
    /**
     * Content type given to the file part of every upload, whatever the file holds.
     */
    private static final MediaType MEDIA_TYPE_AAC = MediaType.get("audio/aac");

    /**
     * 文件上传
     *
     * @param httpUrl      文件上传地址
     * @param filePath     文件路径
     * @param extra        扩展参数
     * @param eventChannel 通知模块
     */
    public void upload(final HttpUrl httpUrl, final String filePath, final String extra, final FileTransferListener eventChannel) {
        // elapsedRealtime counts from device boot; the value is stored as the dot's time field and
        // never turned into a duration.
        final long start = SystemClock.elapsedRealtime();
        try {
            // The three validation failures below only log and return: no dot is sent and the
            // listener gets no callback.
            if (null == httpUrl) {
                SDKLog.e(TAG, "Upload url is null!");
                return;
            }
            if (TextUtils.isEmpty(filePath)) {
                SDKLog.e(TAG, "Upload file path is null!");
                return;
            }

            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                SDKLog.e(TAG, "Upload file not found or not file!");
                return;
            }

            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_AAC, file);
            // Two form fields: extra as plain text, and file carrying the original file name with
            // the body above.
            MultipartBody multipartBody = new MultipartBody.Builder(BOUNDARY)
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("extra", extra)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .build();

            // The listener goes to ExMultipartBody as well as to the response handlers below.
            ExMultipartBody exMultipartBody = new ExMultipartBody(multipartBody, eventChannel);

            Request request = new Request.Builder()
                    .url(httpUrl)
                    .post(exMultipartBody)
                    .build();

            // enqueue is asynchronous: the callbacks run on OkHttp's dispatcher threads after
            // upload has already returned.
            HttpManager.getInstance().getHeavyHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The dot is recorded before the listener hears of the failure. The
                    // exception's message becomes its description, so errMsg is left empty.
                    failDot(e, "", start, extra, filePath);
                    onRequestFailure(call, e, extra, eventChannel);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // extra is passed twice, once as the listener's tag and once as the dot's
                    // localId.
                    onRequestResponse(call, response, extra, eventChannel, start, extra, filePath);
                }
            });
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "upload err:", e);
            }
            // Exceptions thrown while building or enqueueing the request report to the listener
            // here, because no OkHttp callback will follow.
            failDot(e, "", start, extra, filePath);
            if (null != eventChannel) {
                eventChannel.onTransferError(e.getMessage(), extra);
            }
        }
    }

    /**
     * Sends nothing unless the upload_img dot is enabled. The description is the exception's
     * message when an exception is given, else errMsg. The response path passes null plus the
     * server's message.
     */
    private void failDot(Exception exception, String errMsg, long startTime, String localId, String path) {
        if (ChatApiManager.getInstance().getDot().isUploadImgDotEnable()) {
            HashMap<String, Object> map = new HashMap<>();
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("userId", UserManager.getInstance().getCurrentUser().getUserId());
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            map.put("appId", ChatCommonManager.getInstance().getAppId());
            map.put("time", startTime);
            map.put("extra", localId);
            map.put("filePath", path);
            map.put("domain", ChatConstUrl.getImageUploadUrl());
            map.put("description", exception != null ? exception.getMessage() : errMsg);
            try {
                // Network type and state are best effort. Any exception here is swallowed so the
                // dot is still sent without them, and a null active network leaves both keys out.
                ConnectivityManager manager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                if (networkInfo != null) {
                    map.put("netType", networkInfo.getType());
                    map.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e) {
            }
            // UPLOAD_IMG_TAG fills both tag arguments.
            ChatApiManager.getInstance().getDot().dotError(UPLOAD_IMG_TAG, UPLOAD_IMG_TAG, null, map);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }
    }

    /**
     * 请求失败
     */
    private void onRequestFailure(Call call, IOException e, final String extra, final FileTransferListener listener) {
        // A listener that throws is only logged, so its exception does not escape onto OkHttp's
        // callback thread.
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "upload onFailure:", e);
            }
            if (null != listener) {
                listener.onTransferError(e.getMessage(), extra);
            }
        } catch (Exception ex) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onFailure:", ex);
            }
        }
    }

    /**
     * 请求响应
     */
    private void onRequestResponse(Call call, Response response, final String extra, final FileTransferListener listener, long startTime, final String localId, String path) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "upload onResponse");
            }
            // With no listener, nothing is parsed, but the finally block still closes the body.
            if (null == listener) {
                return;
            }
            // A missing response or body ends without any listener callback or dot.
            if (null == response || null == response.body()) {
                SDKLog.e(TAG, "Response or body is null!");
                return;
            }

            if (response.isSuccessful()) {
                // string() reads the whole body into memory and can be called only once; the
                // finally block closes the body afterwards.
                String bodyStr = response.body().string();
                if (TextUtils.isEmpty(bodyStr)) {
                    // An empty body only shows a toast when isShowToastDisable is true. The
                    // listener is told of the error.
                    if (SwitchManager.get().isShowToastDisable()) {
                        ChatSDKManager.getInstance().showToast(LanguageManager.getLangKey("105501"));
                    }
                    SDKLog.e(TAG, "Response string is null!");
                    listener.onTransferError("Response string is null!", extra);
                    return;
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onResponse bodyStr:" + bodyStr);
                }
                // A malformed body throws JSONException, which the catch below reports through
                // onTransferError with the exception's message.
                JSONObject json = new JSONObject(bodyStr);
                // optInt gives 0 when code is missing or not numeric. For example, a reply with
                // code equal to Result.CODE_SUCCESS and data holding url u and extra x leads to
                // onTransferComplete(u, x). A success code with no data object takes the error
                // branch.
                int code = json.optInt("code");
                if (code == Result.CODE_SUCCESS && json.optJSONObject("data") != null) {
                    JSONObject data = json.optJSONObject("data");
                    String url = data.optString("url");
                    // On success the listener gets the server's extra from data, not the caller's;
                    // an absent value gives an empty string.
                    String extraStr = data.optString("extra");
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onResponse url:" + url + ", extra:" + extra + ", extraStr:" + extraStr);
                    }
                    listener.onTransferComplete(url, extraStr);
                } else {
                    SDKLog.e(TAG, "Response code or data failed!");
                    // The caller's extra is passed here, as on the other error paths.
                    listener.onTransferError(json.optString("message"), extra);
                    // This is the only branch of the response path that records a dot, and it does
                    // so after the listener has been told.
                    failDot(null, json.optString("message"), startTime, localId, path);
                }
            } else {
                // A non-2xx status is handled the same way as an empty body: an optional toast
                // and a listener error callback, with no dot.
                if (SwitchManager.get().isShowToastDisable()) {
                    ChatSDKManager.getInstance().showToast(LanguageManager.getLangKey("105501"));
                }
                SDKLog.e(TAG, "Response not success!");
                listener.onTransferError("Response not success: " + response.code(), extra);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onFailure:", e);
            }
            if (null != listener) {
                listener.onTransferError(e.getMessage(), extra);
            }
        } finally {
            // Runs on every path, including the early returns and the catch, so the response body
            // is always closed once a response with a body exists.
            if (null != response && null != response.body()) {
                response.body().close();
            }
        }
    }
}
