/*
 * Builds a DeviceInfo from the given id, the device model string and the Android API level.
 */
package com.dalrolio.chat.common.helper;

import android.os.Build;

import com.dalrolio.chat.common.model.DeviceInfo;

public class DeviceHelper {
    public static DeviceInfo getDeviceInfo(String deviceId) {
        return new DeviceInfo(deviceId, Build.MODEL, Build.VERSION.SDK_INT);
    }
}
