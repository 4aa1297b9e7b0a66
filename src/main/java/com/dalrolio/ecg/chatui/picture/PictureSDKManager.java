/*
 * Static entry points for choosing and uploading pictures, each delegating to one PictureApi built
 * by PictureApi.Factory when the manager is created. Overloads without a callback pass a new
 * UnityPictureCallback: chooseAndUploadPicture passes true to its constructor, while choosePicture
 * and uploadPicture use the no-argument one. Every static call goes through
 * getInstance().getApi(), so the first such call creates the manager and its api.
 */
package com.dalrolio.ecg.chatui.picture;

import android.app.Activity;

import com.dalrolio.ecg.chatui.picture.impl.UnityPictureCallback;

public class PictureSDKManager {

    private final PictureApi mApi;

    /**
     * Private so that the holder class below builds the only instance.
     */
    private PictureSDKManager() {
        mApi = PictureApi.Factory.create();
    }

    public static PictureSDKManager getInstance() {
        return Instance.instance;
    }

    public PictureApi getApi() {
        return mApi;
    }

    public static void chooseAndUploadPicture(Activity activity, String appId, int serverId, String userId, String deviceId, int from, int width, int height, String tip, int areaType){
        chooseAndUploadPicture(activity,appId,serverId,userId,deviceId,from,width,height,tip,new UnityPictureCallback(true),areaType);
    }

    public static void chooseAndUploadPicture(Activity activity, String appId, int serverId, String userId, String deviceId, int from, int width, int height, String tip, PictureApi.PictureUploadCallback callback, int areaType){
        getInstance().getApi().chooseAndUploadPicture(activity,appId,serverId,userId,deviceId,from,width,height,tip,callback,areaType);
    }

    public static void choosePicture(Activity activity, int from, int width, int height, String tip){
        getInstance().getApi().choosePicture(activity,from,width,height,tip,new UnityPictureCallback());
    }

    public static void choosePicture(Activity activity, int from, int width, int height, String tip, PictureApi.PictureChooseCallback callback){
        getInstance().getApi().choosePicture(activity,from,width,height,tip,callback);
    }

    public static void uploadPicture(Activity activity, String appId, int serverId, String userId, String deviceId, String filePath,int areaType){
        getInstance().getApi().uploadPicture(activity,appId,serverId,userId,deviceId,filePath,new UnityPictureCallback(),areaType);
    }


    public static void uploadPicture(Activity activity, String appId, int serverId, String userId, String deviceId, String filePath, PictureApi.PictureUploadCallback callback,int areaType){
        getInstance().getApi().uploadPicture(activity,appId,serverId,userId,deviceId,filePath,callback,areaType);
    }

    /**
     * Chat variant: it takes no size and reports through a ChatPictureChooseCallback instead of a
     * PictureChooseCallback.
     */
    public static void choosePicture(Activity activity, int from, String tip, PictureApi.ChatPictureChooseCallback callback){
        getInstance().getApi().choosePicture(activity, from,tip,callback);
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds the manager, only on the first
     * read of instance. That happens once and is thread-safe without explicit locking.
     */
    private static class Instance {
        private static final PictureSDKManager instance = new PictureSDKManager();
    }
}
