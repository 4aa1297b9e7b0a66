/*
 * Carries one Android version number, set at construction; toString prints it for logs.
 */
package com.dalrolio.chat.common.model;

/**
 * SDK 版本信息，随配置请求上报
 */
public class SDKInfo {
    private int androidVersion;

    public SDKInfo(int androidVersion) {
        this.androidVersion = androidVersion;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    @Override
    public String toString() {
        return "SDKInfo{" +
                "androidVersion=" + androidVersion +
                '}';
    }
}
