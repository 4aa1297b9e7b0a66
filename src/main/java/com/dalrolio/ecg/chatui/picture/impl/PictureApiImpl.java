/*
 * Lets callers pick a picture from the camera or gallery, upload it, or do both in turn. Each
 * public method logs at debug level and then posts its work to the main looper. On the main
 * thread, a choose call stores the caller's callback and starts a PictureFragment flow. The stored
 * callback is the one that getCallback and getChatPictureCallback later return. Uploads go through
 * one shared PictureUpload, whose listener results are turned into PictureUploadCallback calls.
 * chooseAndUploadPicture chains the two steps through a wrapper callback.
 */
package com.dalrolio.ecg.chatui.picture.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.fragment.PictureFragment;

import java.lang.ref.WeakReference;

public class PictureApiImpl implements PictureApi {
    public static final String TAG = "PictureApiImpl";
    /**
     * Values of the from argument: 0 starts the camera flow and 1 the picker flow. For any other
     * value the callback is stored but nothing is started and no result is sent.
     */
    public static final int PHOTO_FROM_CAMERA = 0;
    public static final int PHOTO_FROM_PICK = 1;
    /**
     * Holds the latest plain choose callback strongly. Each accepted choose call replaces it, so
     * when requests overlap only the last one is reachable through getCallback.
     */
    private PictureApi.PictureChooseCallback mChooseCallback;
    /**
     * The chat callback is held only weakly, so the caller must keep its own reference or
     * getChatPictureCallback may return null before a result is delivered.
     */
    private WeakReference<PictureApi.ChatPictureChooseCallback> mChooseChatCallbackReference;
    /**
     * One uploader, and so one HTTP client, serves every upload made through this instance.
     */
    private PictureUpload mUpload = new PictureUpload();
    /**
     * Every public method posts its work here, so the fragment is started and the callback fields
     * are written on the main thread, whatever thread the caller used.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void choosePicture(Activity activity, int from, int width, int height, String tip
            , PictureChooseCallback callback) {
        if(Log.isLoggable(TAG, Log.DEBUG)){
            Log.d(TAG, "choosePicture from:" + from + ", width:" + width + ", height:" + height + ", tip:" + tip);
        }
        // Returns at once. Even when the caller is already on the main thread, the choice runs on
        // a later loop pass, so no result can arrive before this call returns.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                choosePictureOnUIThread(activity, from, width, height, tip, callback);
            }
        });
    }

    @Override
    public void chooseAndUploadPicture(Activity activity, String appId, int serverId, String userId
            , String deviceId, int from, int width, int height, String tip
            , PictureUploadCallback callback, int areaType) {
        if(Log.isLoggable(TAG, Log.DEBUG)){
            Log.d(TAG, "chooseAndUploadPicture appId:" + appId + ", serverId:" + serverId + ", userId:" + userId
                    + ", deviceId:" + deviceId + ",\n from:" + from + ", width:" + width + ", height:" + height + ", tip:" + tip);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                chooseAndUploadPictureOnUIThread(activity, appId, serverId, userId, deviceId, from
                        , width, height, tip, callback, areaType);
            }
        });
    }

    @Override
    public void choosePicture(Activity activity, int from, String tip
            , ChatPictureChooseCallback callback) {
        if(Log.isLoggable(TAG, Log.DEBUG)){
            Log.d(TAG, "choosePicture from:" + from + ", tip:" + tip);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                chooseChatPictureOnUIThread(activity, from, tip, callback);
            }
        });
    }

    @Override
    public void uploadPicture(Activity activity, String appId, int serverId, String userId
            , String deviceId, String picturePath, PictureUploadCallback callback, int areaType) {
        if(Log.isLoggable(TAG, Log.DEBUG)){
            Log.d(TAG, "chooseAndUploadPicture appId:" + appId + ", serverId:" + serverId + ", userId:" + userId
                    + ", deviceId:" + deviceId);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadPictureOnUIThread(activity, appId, serverId, userId, deviceId, picturePath, callback, areaType);
            }
        });
    }

    private void chooseAndUploadPictureOnUIThread(final Activity activity, final String appId, final int serverId,
                                                  final String userId, final String deviceId, int from, int width,
                                                  int height, String tip, final PictureUploadCallback callback, final int areaType) {
        // The wrapper becomes mChooseCallback, and only a CODE_OK result goes on to upload the
        // chosen path with the original upload arguments.
        choosePictureOnUIThread(activity, from, width, height, tip, new PictureChooseCallback() {
            @Override
            public void onPictureChooseResult(String picturePath, int code) {
                if(code == CODE_OK){
                    uploadPictureOnUIThread(activity, appId, serverId, userId, deviceId
                            , picturePath, callback, areaType);
                } else if (callback != null) {
                    callback.onPictureUploadResult(null, null, CODE_ERROR, null);
                }
            }
        });
    }

    private void choosePictureOnUIThread(Activity activity, int from, int width, int height, String tip, PictureChooseCallback callback){
        try {
            // A null or finishing activity cannot host the fragment, so the stored callback is
            // cleared and the caller gets CODE_ERROR with a null path straight away.
            if (activity != null && !activity.isFinishing()) {
                mChooseCallback = callback;
                if (from == PHOTO_FROM_CAMERA) {
                    choosePictureFromCamera(activity, width, height, tip);
                } else if (PHOTO_FROM_PICK == from) {
                    choosePictureFromPick(activity, width, height, tip);
                }
            } else {
                mChooseCallback = null;
                if (callback != null) {
                    callback.onPictureChooseResult(null, CODE_ERROR);
                }
            }
        } catch (Exception e) {
            if(SDKLog.isDebugLoggable()){
                SDKLog.e(TAG, e.toString());
            }
        }
    }

    private void chooseChatPictureOnUIThread(Activity activity, int from, String tip, ChatPictureChooseCallback callback){
        try {
            if (activity != null && !activity.isFinishing()) {
                mChooseChatCallbackReference = new WeakReference<>(callback);
                if (from == PHOTO_FROM_CAMERA) {
                    chooseChatPictureFromCamera(activity, tip);
                } else if (PHOTO_FROM_PICK == from) {
                    chooseChatPictureFromPick(activity, tip);
                }
            } else {
                mChooseChatCallbackReference = null;
                if (callback != null) {
                    // The chat error result reports zero for both numeric values alongside the
                    // null path.
                    callback.onChatPictureChooseResult(null, 0, 0, CODE_ERROR);
                }
            }
        } catch (Exception e) {
            if(SDKLog.isDebugLoggable()){
                SDKLog.e(TAG, e.toString());
            }
        }
    }


    /**
     * Hands appId, userId, the path and areaType to PictureUpload and maps its listener to the
     * caller's callback. Success gives CODE_OK with the URL and an empty message, and failure
     * gives CODE_ERROR with a null URL and the error text. A failed path check reports on the main
     * thread, while network results come from an OkHttp worker thread, so the callback may run on
     * either.
     */
    private void uploadPictureOnUIThread(Activity activity, String appId, int serverId, String userId
            , String deviceId, final String picturePath, final PictureUploadCallback callback, int areaType){
        try{
            mUpload.uploadPicture(appId, userId, picturePath, new PictureUpload.PictureUploadListener() {
                @Override
                public void onUploadComplete(String url) {
                    if (callback != null) {
                        callback.onPictureUploadResult(picturePath, url, CODE_OK, "");
                    }
                }

                @Override
                public void onUploadError(String errMsg) {
                    if (callback != null) {
                        callback.onPictureUploadResult(picturePath, null, CODE_ERROR, errMsg);
                    }
                }
            }, areaType);
        } catch (Exception e) {
            if(SDKLog.isDebugLoggable()){
                SDKLog.e(TAG, e.toString());
            }
        }
    }

    @Override
    public PictureChooseCallback getCallback() {
        return mChooseCallback;
    }

    @Override
    public ChatPictureChooseCallback getChatPictureCallback() {
        // Returns null if no chat choice was started, if the last start was rejected, or if the
        // callback has since been garbage collected.
        return mChooseChatCallbackReference != null ? mChooseChatCallbackReference.get() : null;
    }

    private void choosePictureFromCamera(final Activity activity, final int width, final int height, final String tip){
        PictureFragment.startChoosePictureFromCamera(activity, width, height, tip);
    }

    private void choosePictureFromPick(final Activity activity, final int width, final int height, final String tip){
        PictureFragment.startChoosePictureFromPick(activity, width, height, tip);
    }

    private void chooseChatPictureFromCamera(final Activity activity, final String tip){
        PictureFragment.startChooseChatPictureFromCamera(activity, tip);
    }

    private void chooseChatPictureFromPick(final Activity activity, final String tip) {
        PictureFragment.startChooseChatPictureFromPick(activity, tip);
    }
}
