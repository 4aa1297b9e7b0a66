/*
 * Pairs an app id with the maximum member count for rooms. It has getters and setters, so it can
 * be built empty and filled later or built in one call.
 */
package com.dalrolio.ecg.chat.service.model;

public class RoomMaxCount {
    /**
     * 应用id
     */
    private String appId;
    /**
     * 房间最大人数
     */
    private int maxMembersCount;

    /**
     * Leaves appId null and maxMembersCount 0 until the setters run; reflection-based
     * deserializers can use it.
     */
    public RoomMaxCount() {
    }

    /**
     * No range check: a zero or negative count is stored as given.
     */
    public RoomMaxCount(String appId, int maxMembersCount) {
        this.appId = appId;
        this.maxMembersCount = maxMembersCount;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getMaxMembersCount() {
        return maxMembersCount;
    }

    public void setMaxMembersCount(int maxMembersCount) {
        this.maxMembersCount = maxMembersCount;
    }

    @Override
    public String toString() {
        return "RoomMaxCount{" +
                "appId='" + appId + '\'' +
                ", maxMembersCount=" + maxMembersCount +
                '}';
    }
}
