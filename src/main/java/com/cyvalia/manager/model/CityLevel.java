/*
 * Holds two integer city levels that are exposed only through getters; this class never assigns
 * them, so both start at 0.
 */
package com.cyvalia.manager.model;

public class CityLevel {
    private int cityLevel;  // 能力等级 用来判断是否可以开启私聊模块
    private int minCityLevel; // 可以展示聊天item的最小城市等级

    public int getCityLevel() {
        return cityLevel;
    }

    public int getMinCityLevel() {
        return minCityLevel;
    }
}
