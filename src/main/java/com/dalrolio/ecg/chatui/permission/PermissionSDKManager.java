/*
 * Exposes two static entry points backed by one instance. One checks a permission group picked by
 * an integer type. The other opens the system app-details settings screen for the calling
 * activity's package. The settings launch is posted to a main-thread Handler, so it may be called
 * from any thread, and its failures are logged rather than thrown.
 */
package com.dalrolio.ecg.chatui.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * SDK 权限统一管理类,方便实现 SDK内Activity下的权限统一管理
 */
public class PermissionSDKManager {
    private static final String TAG = "PermissionSDKManager";

    private PermissionSDKManager() {

    }

    /**
     * Bound to the main looper so the settings activity is always started on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static class Instance {
        private static final PermissionSDKManager instance = new PermissionSDKManager();
    }

    public static PermissionSDKManager getInstance() {
        return Instance.instance;
    }

    public static void gotoSettingUI(Activity activity) {
        getInstance().gotoSettingUIInternal(activity);
    }

    public static boolean hasPermissions(Activity activity, int permissionType) {
        return getInstance().hasPermissionsInternal(activity, permissionType);
    }

    /**
     * Integer types accepted by hasPermissions. Any other value makes it return false.
     */
    private static final int CAMERA = 1;
    private static final int AUDIO = 2;
    private static final int LOCATION = 3;

    static final String[] CAMERA_PERMISSION =
            new String[] {Manifest.permission.CAMERA};
    static final String[] RECORD_AUDIO_PERMISSION =
            new String[] {Manifest.permission.RECORD_AUDIO};
    static final String[] COARSE_LOCATION_PERMISSION =
            new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};
    static final String[] FINE_LOCATION_PERMISSION =
            new String[] {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Example: type 2 checks only RECORD_AUDIO, while type 3 delegates to hasLocationPermission.
     */
    private boolean hasPermissionsInternal(Activity activity, int permissionType) {
        if (CAMERA == permissionType) {
            return EasyPermissions.hasPermissions(activity, CAMERA_PERMISSION);
        } else if (AUDIO == permissionType) {
            return EasyPermissions.hasPermissions(activity, RECORD_AUDIO_PERMISSION);
        } else if (LOCATION == permissionType) {
            return hasLocationPermission(activity);
        }
        return false;
    }

    private boolean hasLocationPermission(Activity activity) {
        // Coarse location is checked first. Fine is checked only when coarse is not held, and
        // either one is enough to report true.
        boolean granted = EasyPermissions.hasPermissions(activity, COARSE_LOCATION_PERMISSION);
        if (!granted) {
            granted = EasyPermissions.hasPermissions(activity, FINE_LOCATION_PERMISSION);
        }
        return granted;
    }

    private void gotoSettingUIInternal(final Activity activity) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "gotoSettingUIInternal");
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = SystemClock.elapsedRealtime();
                    // Checked inside the posted task because the activity may finish between
                    // posting and running, and starting an activity from a finishing one is
                    // skipped.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    final String pkgName = activity.getPackageName();
                    // A package: URI for this app, so the settings screen opens on its own details
                    // page, where the user can grant the denied permission.
                    Intent intent =
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                                    Uri.fromParts("package", pkgName, null));
                    activity.startActivity(intent);
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        // The elapsed time covers only the startActivity call and is logged at
                        // debug level.
                        Log.d(TAG, "gotoSettingUIInternal duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "gotoSettingUIInternal err: ", e);
                }
            }
        });
    }
}
