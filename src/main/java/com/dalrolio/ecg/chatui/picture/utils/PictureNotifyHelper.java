/*
 * Reports the result of a picture pick to the callback registered on the API held by the
 * PictureSDKManager singleton. There are two parallel sets of public methods: the general flow
 * passes a file path and a result code, and the chat flow passes a content URI with the image's
 * width and height. Each public method logs, then hands off to one private method that looks up
 * the callback at call time and drops the result silently if none is registered.
 */
package com.dalrolio.ecg.chatui.picture.utils;

import android.net.Uri;
import android.util.Log;

import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.PictureSDKManager;

public class PictureNotifyHelper {

    private static final String TAG = "PictureNotifyHelper";

    /**
     * 成功
     */
    public static void notifyPictureSuccess(String path) {
        Log.d(TAG, "notifyPictureSuccess path:" + path);
        notifyPicture(path, PictureApi.CODE_OK);
    }

    /**
     * 用户取消
     */
    public static void notifyPictureCancel() {
        Log.d(TAG, "notifyPictureCancel");
        notifyPicture(null, PictureApi.CODE_CANCEL);
    }

    /**
     * 操作失败
     */
    public static void notifyPictureError() {
        Log.d(TAG, "notifyPictureError");
        notifyPicture(null, PictureApi.CODE_ERROR);
    }

    /**
     * 权限error
     */
    public static void notifyPermissionDenied() {
        Log.d(TAG, "notifyPermissionDenied");
        notifyPicture(null, PictureApi.CODE_PERMISSION_DENIED);
    }

    private static void notifyPicture(String path, int resultCode) {
        // The callback is fetched on every call rather than cached, so one registered or replaced
        // later still gets the next result.
        PictureApi.PictureChooseCallback pictureChooseCallback =
                PictureSDKManager.getInstance().getApi().getCallback();
        if (pictureChooseCallback != null) {
            pictureChooseCallback.onPictureChooseResult(path, resultCode);
        }
    }

    /**
     * 成功
     */
    public static void notifyChatPictureSuccess(Uri picUri, int width, int height) {
        Log.d(TAG, "notifyPictureSuccess picUri:" + picUri);
        notifyChatPicture(picUri, width, height, PictureApi.CODE_OK);
    }

    /**
     * 用户取消
     */
    public static void notifyChatPictureCancel() {
        Log.d(TAG, "notifyPictureCancel");
        // Outcomes other than success carry no image, so the URI is null and the width and height
        // are -1.
        notifyChatPicture(null, -1, -1, PictureApi.CODE_CANCEL);
    }

    /**
     * 操作失败
     */
    public static void notifyChatPictureError() {
        Log.d(TAG, "notifyPictureError");
        notifyChatPicture(null, -1, -1, PictureApi.CODE_ERROR);
    }

    /**
     * 权限error
     */
    public static void notifyChatPermissionDenied() {
        Log.d(TAG, "notifyPermissionDenied");
        notifyChatPicture(null, -1, -1, PictureApi.CODE_PERMISSION_DENIED);
    }

    private static void notifyChatPicture(Uri picUri, int width, int height, int resultCode) {
        PictureApi.ChatPictureChooseCallback chatPictureCallback =
                PictureSDKManager.getInstance().getApi().getChatPictureCallback();
        if (chatPictureCallback != null) {
            chatPictureCallback.onChatPictureChooseResult(picUri, width, height, resultCode);
        }
    }
}
