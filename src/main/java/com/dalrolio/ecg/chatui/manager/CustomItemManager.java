/*
 * Keeps the grouped display order of item keys for the more tab in one lazily created shared
 * instance. A grouping set by callers is returned when it has entries; otherwise a built-in
 * default of three groups is returned.
 */
package com.dalrolio.ecg.chatui.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多Tab 自定义项管理类
 */
public class CustomItemManager {

    // 好友列表 Item key
    public static final String KEY_FRIEND = "addressBook";
    // 朋友圈 Item key
    public static final String KEY_TIMELINE = "forum";
    // 陌生人消息 Item key
    public static final String KEY_STRANGER = "strangerMessage";
    // 国家系统消息 Item key
    public static final String KEY_COUNTRY_SYS = "systemMessageCountry";
    // 联盟系统消息 Item key
    public static final String KEY_ALLIANCE_SYS = "systemMessageAlliance";
    // 管理员消息 Item Key
    public static final String KEY_MOD = "modMessage";
    // 屏蔽列表 Item key
    public static final String KEY_BLOCK = "blockList";
    // 全球聊天 Item key
    public static final String KEY_GLOBAL_CHAT = "randomChatGlobal";
    // 本地聊天 Item key
    public static final String KEY_LOCAL_CHAT = "randomChatLocal";
    // 临时聊天列表 Item key
    public static final String KEY_CHANNEL_LIST = "channelList";

    /**
     * Each inner list is one group of item keys in display order; it stays empty until
     * setCustomSort passes a non-empty list.
     */
    private final List<List<String>> customSort;
    private final List<List<String>> defaultCustomSort;

    /**
     * The holder class is initialized by the JVM only on first call, so the single instance is
     * created lazily and exactly once.
     */
    public static CustomItemManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        public static final CustomItemManager instance = new CustomItemManager();
    }

    private CustomItemManager() {
        customSort = new ArrayList<>();
        defaultCustomSort = new ArrayList<>(3);
        initDefaultSort();
    }

    private void initDefaultSort() {
        List<String> indexTop = new ArrayList<>();
        indexTop.add(KEY_FRIEND);
        defaultCustomSort.add(indexTop);

        List<String> indexMiddle = new ArrayList<>();
        indexMiddle.add(KEY_TIMELINE);
        defaultCustomSort.add(indexMiddle);

        // The bottom default group holds six keys; KEY_MOD and KEY_BLOCK appear in no default
        // group.
        List<String> indexBottom = new ArrayList<>();
        indexBottom.add(KEY_STRANGER);
        indexBottom.add(KEY_COUNTRY_SYS);
        indexBottom.add(KEY_ALLIANCE_SYS);
        indexBottom.add(KEY_GLOBAL_CHAT);
        indexBottom.add(KEY_LOCAL_CHAT);
        indexBottom.add(KEY_CHANNEL_LIST);
        defaultCustomSort.add(indexBottom);
    }

    public void setCustomSort(List<List<String>> sorts) {
        // Only the outer list is replaced, so inner lists stay shared with the caller; passing an
        // empty list makes getCustomSort fall back to the default.
        customSort.clear();
        customSort.addAll(sorts);
    }

    /**
     * Returns the stored list itself, not a copy, so changes by callers alter what later calls
     * see.
     */
    public List<List<String>> getCustomSort() {
        if (customSort == null || customSort.isEmpty()) {
            return defaultCustomSort;
        }

        return customSort;
    }

}
