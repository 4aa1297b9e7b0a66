/*
 * Bundles app, device, user and SDK descriptions into one read-only holder; the static wrap
 * factory builds each part from a context, app key, device id and version number and passes all
 * four to the full constructor. There are no setters, so the getters return exactly what the
 * constructor received.
 */
package com.dalrolio.ecg.chat.core.config.model;

import android.content.Context;

import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.model.AppInfo;
import com.dalrolio.chat.common.model.DeviceInfo;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.common.model.UserInfo;

public class SwitchParam {

    private AppInfo appInfo;             //应用参数
    private DeviceInfo deviceInfo;       //设备数据
    private UserInfo userInfo;           //登录消息
    private SDKInfo sdkData;

    /**
     * Leaves every field null, so each getter returns null for an instance made this way.
     */
    public SwitchParam() {

    }

    public SwitchParam(AppInfo appInfo, DeviceInfo deviceInfo, UserInfo userInfo, SDKInfo sdkData) {
        this.appInfo = appInfo;
        this.deviceInfo = deviceInfo;
        this.userInfo = userInfo;
        this.sdkData = sdkData;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public SDKInfo getSDKInfo() {
        return sdkData;
    }

    @Override
    public String toString() {
        return "SwitchParam{" +
                "appInfo=" + appInfo +
                ", deviceInfo=" + deviceInfo +
                ", userInfo=" + userInfo +
                ", sdkData='" + sdkData + '\'' +
                '}';
    }

    /**
     * The user info is passed through as given, app and device info come from the helpers, and the
     * version is wrapped in a new SDKInfo, so version 3 gives an SDKInfo built from 3.
     */
    public static SwitchParam wrap(Context context, String appKey, String deviceId, int version, UserInfo userInfo) {
        AppInfo appInfo = AppHelper.getAppInfo(context, appKey);
        DeviceInfo deviceInfo = DeviceHelper.getDeviceInfo(deviceId);
        SDKInfo sdkInfo = new SDKInfo(version);

        return new SwitchParam(appInfo, deviceInfo, userInfo, sdkInfo);
    }
}
