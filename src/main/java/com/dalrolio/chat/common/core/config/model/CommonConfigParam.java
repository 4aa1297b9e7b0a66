/*
 * Bundles app, device, user and SDK descriptions plus a list of module names into one value
 * object. wrap gathers every part except the user from helper classes, using the context, app id
 * and device id it is given. The caller passes the user info in directly. The constructor keeps
 * the references it receives, including the modules list.
 */
package com.dalrolio.chat.common.core.config.model;

import android.content.Context;

import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.helper.SDKInfoHelper;
import com.dalrolio.chat.common.model.AppInfo;
import com.dalrolio.chat.common.model.DeviceInfo;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.common.model.UserInfo;

import java.util.List;

public class CommonConfigParam {

    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private UserInfo userInfo;
    private SDKInfo chatSdkData;
    private SDKInfo mailSdkData;
    private SDKInfo commonSdkData;
    private List<String> modules;

    public CommonConfigParam(AppInfo appInfo, DeviceInfo deviceInfo, UserInfo userInfo, SDKInfo chatSdkData,
                             SDKInfo mailSdkData, SDKInfo commonSdkData, List<String> modules) {
        this.appInfo = appInfo;
        this.deviceInfo = deviceInfo;
        this.userInfo = userInfo;
        this.chatSdkData = chatSdkData;
        this.mailSdkData = mailSdkData;
        this.commonSdkData = commonSdkData;
        this.modules = modules;
    }

    @Override
    public String toString() {
        // If a nested object's toString throws while the string is built, the exception is
        // swallowed.
        try {
            return "CommonConfigParam{" +
                    "appInfo=" + appInfo +
                    ", deviceInfo=" + deviceInfo +
                    ", userInfo=" + userInfo +
                    ", chatSdkData=" + chatSdkData +
                    ", mailSdkData=" + mailSdkData +
                    ", commonSdkData=" + commonSdkData +
                    ", modules=" + modules +
                    '}';
        } catch (Exception e) {
            // Falls back to Object's form, the class name followed by the hash code in hex.
            return super.toString();
        }
    }

    /**
     * The three SDK entries and the module list come from static SDKInfoHelper calls and do not
     * depend on any argument. userInfo is stored exactly as passed, null included.
     */
    public static CommonConfigParam wrap(Context context, String appId, String deviceId, UserInfo userInfo){
        AppInfo appInfo = AppHelper.getAppInfo(context, appId);
        DeviceInfo deviceInfo = DeviceHelper.getDeviceInfo(deviceId);
        SDKInfo chatSDKInfo = SDKInfoHelper.getChatSDKInfo();
        SDKInfo mailSDKInfo = SDKInfoHelper.getMailSDKInfo();
        SDKInfo commonSDKInfo = SDKInfoHelper.getCommonSDKInfo();
        List<String> modules = SDKInfoHelper.getModules();
        return new CommonConfigParam(appInfo, deviceInfo, userInfo, chatSDKInfo, mailSDKInfo, commonSDKInfo,modules);
    }
}
