/*
 * Holds the app id, package name, version name and version code, set once in the constructor;
 * toString prints all four for logs.
 */
package com.dalrolio.chat.common.model;

/**
 * 应用信息，随配置请求上报
 */
public class AppInfo {
    private String appId;
    private String packageName;
    private String versionName;
    /**
     * A long, so it holds the value from getLongVersionCode without truncation.
     */
    private long versionCode;

    public AppInfo(String appId, String packageName, String versionName, long versionCode) {
        this.appId = appId;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appId='" + appId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                '}';
    }
}
