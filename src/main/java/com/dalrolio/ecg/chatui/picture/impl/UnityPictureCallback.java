/*
 * Forwards picture choose and upload results to Unity. Each result is packed into a Result and
 * converted with Utils.toJson. That string is wrapped in a UnityMethodInfo naming the handler,
 * converted again, and sent to the callVoidFun method of a fixed game object. A flag set in the
 * constructor can suppress choose results so that only upload results are sent.
 */
package com.dalrolio.ecg.chatui.picture.impl;

import android.util.Log;

import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.utils.Utils;
import com.unity3d.player.UnityPlayer;

public class UnityPictureCallback implements PictureApi.PictureChooseCallback
        , PictureApi.PictureUploadCallback {
    /**
     * Name of the Unity game object that receives every message, always through its callVoidFun
     * method.
     */
    private static final String GAME_OBJECT = "[Temp]PictureSDKGameObject";
    private static final String TAG = "UnityPictureCallback";
    /**
     * When true, choose results are dropped and only upload results reach Unity. The no-argument
     * constructor leaves it false.
     */
    private boolean mOnlyNotifyUpload;

    public UnityPictureCallback(){
    }

    public UnityPictureCallback(boolean onlyNotifyUpload){
        mOnlyNotifyUpload = onlyNotifyUpload;
    }

    @Override
    public void onPictureChooseResult(String picturePath, int code) {
        if(!mOnlyNotifyUpload){
            String resultStr = Utils.toJson(new Result(picturePath, code));
            String methodInfo = Utils.toJson(new UnityMethodInfo("onPictureChooseResult", resultStr));
            if(Log.isLoggable(TAG, Log.DEBUG)){
                Log.d(TAG, "onPictureChooseResult methodInfo:" + methodInfo);
            }
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "callVoidFun", methodInfo);
        }else{
            if(Log.isLoggable(TAG, Log.DEBUG)){
                Log.d(TAG, "onPictureChooseResult onlyNotifyUpload");
            }
        }
    }

    @Override
    public void onPictureUploadResult(String picturePath, String url, int code, String msg) {
        // Upload results are always forwarded, whatever mOnlyNotifyUpload is set to.
        String resultStr = Utils.toJson(new Result(picturePath, url, code, msg));
        String methodInfo = Utils.toJson(new UnityMethodInfo("onPictureUploadResult", resultStr));
        if(Log.isLoggable(TAG, Log.DEBUG)){
            Log.d(TAG, "onPictureChooseResult methodInfo:" + methodInfo);
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "callVoidFun", methodInfo);
    }

    /**
     * Envelope sent to callVoidFun, holding the handler name and the Result that has already been
     * converted, so the result arrives as a string nested inside the outer object.
     */
    static class UnityMethodInfo{
        final String methodName;
        final String methodParam;

        public UnityMethodInfo(String methodName){
            this(methodName, null);
        }
        public UnityMethodInfo(String methodName, String methodParam){
            this.methodName = methodName;
            this.methodParam = methodParam;
        }
    }

    static class Result{
        String path;
        String url;
        int code;
        String message;
        public Result(String path, int code){
            // Choose results have no URL or message, so both stay null.
            this(path, null, code, null);
        }
        public Result(String path, String url, int code, String message){
            this.path = path;
            this.url = url;
            this.code = code;
            this.message = message;
        }
    }
}
