/*
 * Builds camera-capture intents that tell the camera app where to save its photo, passing it
 * content URIs from a FileProvider whose authority is the package name plus ".chat.fileprovider".
 * The chat flow must call getChatCameraIntent before getChatPictureUri, because that call sets the
 * shared static file name the URI is built from; until then the URI is null. The crop URI is a
 * plain file URI in the cache directory.
 */
package com.dalrolio.ecg.chatui.picture.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class IntentUtils {

    private static final String PICTURE_NAME = "eck_sdk_camera_picture.png";
    private static final String CROP_NAME = "eck_sdk_crop_picture.png";
    private static String chatCameraFileName;

    public static Intent getCameraIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //创建保存图片的文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getPictureUri(activity));
        return intent;
    }

    public static Intent getChatCameraIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp gives each chat capture its own file, e.g. 1234.jpg, and a later
        // call replaces the name, so only the latest capture can be found.
        chatCameraFileName = System.currentTimeMillis() + ".jpg";
        //创建保存图片的文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getChatPictureUri(activity));
        return intent;
    }

    public static Uri getPictureUri(Activity activity) {
        File file = new File(activity.getFilesDir(), PICTURE_NAME);
        return FileProvider.getUriForFile(activity,
                getFileProvider(activity),
                file);
    }

    public static Uri getChatPictureUri(Activity activity) {
        if (chatCameraFileName != null) {
            File file = new File(activity.getFilesDir(), chatCameraFileName);
            return FileProvider.getUriForFile(activity,
                    getFileProvider(activity),
                    file);
        }
        return null;
    }

    public static Uri getCropUri(Activity activity) {
        return Uri.fromFile(new File(activity.getCacheDir(), CROP_NAME));
    }

    private static String getFileProvider(Activity activity) {
        if (activity == null) {
            return "";
        }
        return activity.getPackageName() + ".chat.fileprovider";
    }

}
