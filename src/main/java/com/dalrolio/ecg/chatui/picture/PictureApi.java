package com.dalrolio.ecg.chatui.picture;

import android.app.Activity;
import android.net.Uri;

import com.dalrolio.ecg.chatui.picture.impl.PictureApiImpl;

public interface PictureApi {

    /**
     * Values for the from argument: 0 opens the camera, 1 opens the gallery picker.
     */
    int PICTURE_FROM_CAMERA = 0;

    int PICTURE_FROM_PICK = 1;

    /**
     * Result codes passed to callbacks as code; 3 means the required permission was refused.
     */
    int CODE_OK = 0;

    int CODE_CANCEL = 1;

    int CODE_ERROR = 2;

    int CODE_PERMISSION_DENIED = 3;

    /**
     * 打开摄像头或从图库选择, 拍摄照片或选择照片之后自动发出上传图片请求
     * @param appId 应用id
     * @param serverId 服务器id
     * @param from 0 摄像头，1 图库
     * @param userId 用户id
     * @param callback 监听图片处理的状态
     */
    void chooseAndUploadPicture(Activity activity, String appId, int serverId,
                                String userId,
                                String deviceId,
                                int from,
                                int width,
                                int height,
                                String tip,
                                PictureUploadCallback callback, int areaType);

    /**
     * 调用照相机或者图库，选择图片，包括裁剪功能，剪裁后的图片存储路径和状态信息后续回调给 callback
     */
    void choosePicture(Activity activity,
                       int from,
                       int width,
                       int height,
                       String tip,
                       PictureChooseCallback callback);

    /**
     * 上传剪裁后的图片到服务器
     * @param serverId 服务器id
     * @param callback 上传状态回调
     */
    void uploadPicture(Activity activity, String appId, int serverId,
                       String userId, String deviceId,
                       String picturePath, PictureUploadCallback callback, int areaType);


    /**
     * 聊天界面打开相机或者相册
     */
    void choosePicture(Activity activity, int from,
                       String tip,
                       ChatPictureChooseCallback callback);

    /**
     * Receives the result of a choose-and-upload or upload call: the local path, the uploaded url,
     * the code and a message.
     */
    interface PictureUploadCallback {
        void onPictureUploadResult(String picturePath, String url, int code, String msg);
    }

    interface PictureChooseCallback {
        void onPictureChooseResult(String picturePath, int code);
    }

    /**
     * Chat flow result: the picture is returned as a Uri together with its pixel width and height
     * rather than a cropped file path.
     */
    interface ChatPictureChooseCallback {
        void onChatPictureChooseResult(Uri uri, int pictureWidth, int pictureHeight, int code);
    }

    /**
     * 选择图片的回调
     */
    PictureChooseCallback getCallback();


    /**
     * 聊天界面打开相机或者相册回调接口
     */
    ChatPictureChooseCallback getChatPictureCallback();

    class Factory {
        /**
         * 创建PictureApi实例
         */
        public static PictureApi create() {
            // Every call returns a new instance; PictureSDKManager keeps one for the whole
            // process.
            return new PictureApiImpl();
        }
    }
}
