/*
 * Reports version codes and the list of present modules by probing, through reflection, for the
 * chat and mail BuildConfig classes. A module counts as present when its class can be loaded. Its
 * version is read from that class's public static VERSION_CODE field, and is -1 when the class or
 * the field cannot be read. The common module's code is fixed in this file, and the common module
 * is always listed, so neither depends on class loading.
 */
package com.dalrolio.chat.common.helper;

import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.log.SDKLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK 信息获取工具类
 * 提供获取各个 SDK 版本信息的相关方法
 */
public class SDKInfoHelper {

    private static final String TAG = "SDKInfoHelper";

    // SDK 模块名称常量定义
    public static final String COMMON_MODULE_NAME = "common";
    public static final String CHAT_SDK_MODULE_NAME = "chat";
    public static final String MAIL_SDK_MODULE_NAME = "mail";

    // SDK 的 BuildConfig 类名
    private static final String CHAT_SDK_BUILD_CONFIG = "com.lanvetor.chatui.sdk.BuildConfig";
    private static final String MAIL_SDK_BUILD_CONFIG = "com.example.mailsdk.BuildConfig";

    /**
     * 获取公共 SDK 信息
     * @return SDKInfo 对象，包含可获取到的基本公共 SDK 内容
     */
    public static SDKInfo getCommonSDKInfo() {
        // This value is fixed rather than read by reflection, so this result is never -1.
        int versionCode = 2026112501;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getCommonSDKInfo versionCode:" + versionCode);
        }
        return new SDKInfo(versionCode);
    }

    /**
     * 获取 Chat SDK 信息
     * 
     * 如果无法获取到进行版本号则取默认值-1
     *
     * @return SDKInfo 对象，包含可获取到的基本聊天 SDK 内容
     */
    public static SDKInfo getChatSDKInfo() {

        // This is -1 when the chat BuildConfig is absent or its VERSION_CODE cannot be read as an
        // Integer.
        int versionCode = getVersionCode(CHAT_SDK_BUILD_CONFIG);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getChatSDKInfo versionCode:" + versionCode);
        }
        return new SDKInfo(versionCode);
    }

    /**
     * 获取 Mail SDK 信息
     * 
     * 如果无法获取到进行版本号则取默认值-1
     *
     * @return SDKInfo 对象，包含可获取到的基本邮件 SDK 内容
     */
    public static SDKInfo getMailSDKInfo() {

        int versionCode = getVersionCode(MAIL_SDK_BUILD_CONFIG);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMailSDKInfo versionCode:" + versionCode);
        }
        return new SDKInfo(versionCode);
    }

    /**
     * 根据模块启用情况，获取SDK包含的模块名称合集
     * @return SDK包含的对应模块名称合集
     */
    public static List<String> getModules() {
        // A new list is built on each call, always in the order common, chat, mail; with only the
        // chat class loadable, for example, the result is [common, chat].
        List<String> modulesList = new ArrayList<>();
        // 公共模块默认存在
        modulesList.add(COMMON_MODULE_NAME);

        // 判断聊天模块是否存在
        if(hasModules(CHAT_SDK_BUILD_CONFIG)){
            modulesList.add(CHAT_SDK_MODULE_NAME);
        }

        // 判断邮件模块是否存在
        if(hasModules(MAIL_SDK_BUILD_CONFIG)){
            modulesList.add(MAIL_SDK_MODULE_NAME);
        }
        return modulesList;
    }

    /**
     * 判断是否存在模块
     * @param className SDK模块类的全限定名
     * @return {@code true} 存在，{@code false} 不存在
     */
    private static boolean hasModules(String className){
        boolean bFlag = false;
        try {
            // Class.forName also initializes the class; a ClassNotFoundException is caught below
            // and reported as false.
            Class.forName(className);
            bFlag = true;
        } catch (Exception e) {
            bFlag = false;
        }
        return bFlag;
    }

    private static int getVersionCode(String className) {
        int versionCode = -1;
        try {
            // 判断当前 SDK 是否包含要获取版本号的 Class
            Class<?> tClass = Class.forName(className);
            // getField finds only public fields, inherited ones included; get(null) works because
            // VERSION_CODE is static.
            Field versionCodeField = tClass.getField("VERSION_CODE");
            // The cast throws if the field holds a non-Integer value such as a Long, and unboxing
            // throws if it holds null; in both cases the catch leaves versionCode at -1.
            versionCode = (Integer) versionCodeField.get(null);
        } catch (Exception e) {
            // Failures are logged only when debug logging is on, so a missing module produces no
            // error output otherwise.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "getVersionCode err:", e);
            }
        }
        return versionCode;
    }
    
}
