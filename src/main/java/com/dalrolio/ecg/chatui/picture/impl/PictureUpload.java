/*
 * Uploads one local image file to a region-specific HTTP endpoint and reports the result through a
 * two-method listener. uploadPicture checks the path and takes the file's MD5. getFileUploadUrl
 * then builds the URL, adding signed query parameters when a user id is given.
 * uploadPictureInterval posts the file as a multipart form asynchronously on a single OkHttp
 * client. The response is parsed as JSON and succeeds only with code 1 and a data object, whose
 * url goes to onUploadComplete. Every other failure that reaches the listener goes to
 * onUploadError.
 */
package com.dalrolio.ecg.chatui.picture.impl;

import android.text.TextUtils;
import android.util.Log;

import com.bean.AreaType;
import com.dalrolio.chat.http.interceptor.UserAgentInterceptor;
import com.dalrolio.ecg.chatui.picture.utils.Utils;
import com.dalrolio.util.ServerSetting;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class PictureUpload {

    private static final String BOUNDARY = "WebAppBoundary";//固定的 multipart 边界标识
    private static final String TAG = "PictureUpload";
    /**
     * Every upload is sent with this content type, whatever the file's real format.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.get("application/x-jpg");
    /**
     * Seconds, used alike for the connect, write and read timeouts.
     */
    private final int mTimeout = 15;
    private final OkHttpClient mClient;
    private final HttpLoggingInterceptor mClientLogger;

    public PictureUpload(){
        mClientLogger = new HttpLoggingInterceptor();
        // Level BODY logs whole request and response bodies, including the image bytes, so it is
        // used only when debug logging is enabled for this tag.
        mClientLogger.setLevel(Log.isLoggable(TAG, Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // The client is built once per instance and reused for every upload.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(mTimeout, TimeUnit.SECONDS)
                .writeTimeout(mTimeout, TimeUnit.SECONDS)
                .readTimeout(mTimeout, TimeUnit.SECONDS)
                .addInterceptor(UserAgentInterceptor.forOptionalEClient("chat"))
                .addInterceptor(mClientLogger)
                .build();
    }

    public void uploadPicture(final String appId, final String userId, final String picturePath,
                              final PictureUploadListener listener, int areaType) {
        try {
            // An empty path or a missing file is reported through onUploadError.
            if (TextUtils.isEmpty(picturePath)) {
                Log.e(TAG, "dbPath not found or not file!");
                if (listener != null) {
                    listener.onUploadError("dbPath not found or not file!");
                }
                return;
            }
            File pictureFile = new File(picturePath);
            if (!pictureFile.exists() || !pictureFile.isFile()) {
                Log.e(TAG, "db file not found or not file!");
                if (listener != null) {
                    listener.onUploadError("db file not found or not file!");
                }
                return;
            }
            // The digest is taken from the file bytes on the calling thread before any request is
            // made, and it is used only as an input to the signature.
            String fileMd5 = Utils.calculateMD5(new File(picturePath));
            HttpUrl url = getFileUploadUrl(appId, userId, fileMd5, areaType);
            uploadPictureInterval(url, picturePath, listener);
        }catch (Exception e){
            Log.e(TAG, "uploadImg err:", e);
            if (listener != null) {
                listener.onUploadError(e.getMessage());
            }
        }
    }

    private HttpUrl getFileUploadUrl(String appId, String userId, String fileMd5, int areaType){
        String serviceUrl = "";
        // Chooses the endpoint from areaType. A value matching none of the three leaves serviceUrl
        // empty before ServerSetting.url is applied.
        if(areaType == AreaType.Overseas.value()){
            serviceUrl = "https://upload-overseas.example/assets/upload_head_picture_v1";
        }else if(areaType == AreaType.MainlandChina.value()){
            serviceUrl = "https://upload-mainland.example/assets/upload_head_picture_v1";
        }else if(areaType == AreaType.MainlandChinaTencent.value()){
            serviceUrl = "https://upload-mainland2.example/assets/upload_head_picture_v1";
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ServerSetting.url(serviceUrl)).newBuilder();
        // Without a userId the URL carries no query parameters and no signature is computed.
        if (!TextUtils.isEmpty(userId)) {
            //这里的userId和sign生成里的userId必须保持一致
            String timestamp = String.valueOf(System.currentTimeMillis());
            String sign = Utils.sign(appId, fileMd5, timestamp, userId);
            // The a, t and u parameters repeat exactly the appId, timestamp and userId passed to
            // Utils.sign, and s carries the resulting signature.
            urlBuilder.addQueryParameter("a", appId);
            urlBuilder.addQueryParameter("s", sign);
            urlBuilder.addQueryParameter("t", timestamp);
            urlBuilder.addQueryParameter("u", userId);
        }
        return urlBuilder.build();
    }

    private void uploadPictureInterval(HttpUrl url, String picturePath, final PictureUploadListener listener){
        try{
            // These checks repeat the ones in uploadPicture, but on failure they only log and
            // return without calling the listener.
            if (url == null) {
                Log.e(TAG, "Upload url is null!");
                return;
            }
            if (TextUtils.isEmpty(picturePath)) {
                Log.e(TAG, "Upload file path is null!");
                return;
            }
            File file = new File(picturePath);
            if (!file.exists() || !file.isFile()) {
                Log.e(TAG, "Upload file not found or not file!");
                return;
            }
            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPG, file);
            // One form part named "file", which carries the file's own name and uses the fixed
            // BOUNDARY rather than a generated one.
            MultipartBody requestBody = new MultipartBody.Builder(BOUNDARY)
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .build();
            Request request = new Request.Builder().url(url)
                    .post(requestBody).build();
            // enqueue returns at once. onFailure or onResponse runs later on an OkHttp worker
            // thread, not on the caller's thread.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onRequestFailure(call, e, listener);
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    onRequestResponse(call, response, listener);
                }
            });
        }catch (Exception e){
            Log.e(TAG, "uploadPictureInterval err:", e);
            if (listener != null) {
                listener.onUploadError(e.getMessage());
            }
        }
    }

    private void onRequestFailure(Call call, IOException e, PictureUploadListener listener){
        try{
            if(Log.isLoggable(TAG, Log.DEBUG)){
                Log.d(TAG, "upload onFailure:", e);
            }
            if (listener != null) {
                listener.onUploadError(e.getMessage());
            }
        } catch (Exception ex){
            Log.e(TAG, "onFailure:", ex);
        }
    }

    /**
     * Example: a successful reply with body {"code":1,"data":{"url":"u"}} calls
     * onUploadComplete("u"). A missing code reads as 0 and fails, and a data object without url
     * completes with an empty string.
     */
    private void onRequestResponse(Call call, Response response, PictureUploadListener listener){
        try{
            if(Log.isLoggable(TAG, Log.DEBUG)){
                Log.d(TAG, "upload onResponse");
            }
            if(listener != null){
                // A null response or an empty body is only logged. A non-2xx status, or a JSON code
                // other than 1 or a missing data object, is reported through onUploadError.
                if(response == null || response.body() == null){
                    Log.e(TAG, "Response or body is null!");
                    return;
                }
                if(!response.isSuccessful()) {
                    Log.e(TAG, "Response not success!");
                    // Closed here because this path never reads the body.
                    response.close();
                    listener.onUploadError("Response not success!");
                    return;
                }
                // string() reads the whole body and closes it, so it can be called only once per
                // response.
                String bodyStr = response.body().string();
                if(TextUtils.isEmpty(bodyStr)){
                    Log.e(TAG, "Response string is null!");
                    return;
                }
                if(Log.isLoggable(TAG, Log.DEBUG)){
                    Log.d(TAG, "onResponse bodyStr:" + bodyStr);
                }
                JSONObject bodyJson = new JSONObject(bodyStr);
                int code = bodyJson.optInt("code");
                if (code != 1 || bodyJson.optJSONObject("data") == null){
                    Log.e(TAG, "Response code or data failed!");
                    listener.onUploadError("Response code or data failed!");
                    return;
                }
                listener.onUploadComplete(bodyJson.optJSONObject("data").optString("url"));
            }
        } catch (Exception e){
            Log.e(TAG, "onFailure:", e);
            if (listener != null) {
                listener.onUploadError(e.getMessage());
            }
        }
    }

    public interface PictureUploadListener {
        void onUploadComplete(String result);

        void onUploadError(String error);
    }
}
