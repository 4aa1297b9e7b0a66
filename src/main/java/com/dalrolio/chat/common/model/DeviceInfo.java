/*
 * Holds the device id, model and Android API level, set once in the constructor and only read by
 * toString.
 */
package com.dalrolio.chat.common.model;

/**
 * 设备信息，随配置请求上报
 */
public class DeviceInfo {
    private String deviceId;
    /**
     * Not a constructor argument, so every instance reports android.
     */
    private String deviceType = "android";
    private String model;
    private int osVersion;

    public DeviceInfo(String deviceId, String model, int osVersion) {
        this.deviceId = deviceId;
        this.model = model;
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", model='" + model + '\'' +
                ", osVersion=" + osVersion +
                '}';
    }
}
