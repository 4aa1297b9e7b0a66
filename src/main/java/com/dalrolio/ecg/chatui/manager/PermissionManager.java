/*
 * Single shared receiver of EasyPermissions results that only writes each grant, denial and raw
 * result to the SDK log. It also holds the request codes and the permission group used for voice
 * recording. Nothing here requests permissions or acts on a result.
 */
package com.dalrolio.ecg.chatui.manager;

import android.Manifest;

import com.dalrolio.chat.log.SDKLog;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * SDK权限相关的封装管理类
 */
public class PermissionManager implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "PermissionManager";

    private PermissionManager() {
    }

    private static class Instacne {
        public static final PermissionManager instance = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return Instacne.instance;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Logs the permission names together with the request code, so a code such as 10001 can be
        // matched to the voice request.
        SDKLog.d(TAG, "onPermissionsGranted requestCode:" + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        SDKLog.d(TAG, "onPermissionsDenied requestCode:" + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs the outcome; the EasyPermissions callbacks are not forwarded from here.
        SDKLog.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ", permissions:" + Arrays.toString(permissions) + ", grantResults:" + grantResults);
    }

    public static final int VOICE_PERMISSION_REQUEST_CODE = 10001;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 10002;
    /**
     * Voice features ask for microphone and external-storage write access together under
     * VOICE_PERMISSION_REQUEST_CODE.
     */
    public static String[] VOICE_PERMISSION = {Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
