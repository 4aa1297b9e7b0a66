package com.dalrolio.ecg.chat.persistence;

import java.io.File;

/**
 * Per-user storage of cache folders, version counters, settings and sync timestamps.
 */
public interface Persistence {

    /**
     * 某个用户身份下的缓存文件夹
     */
    File getUserCacheDir();

    /**
     * 获取缓存文件夹
     */
    File getCacheDir();

    /**
     * The version and day values are plain ints with no range enforced here.
     */
    int getDBUploadVersion();

    void putDBUploadVersion(int version);

    int getImageCacheVersion();

    void putImageCacheVersion(int version);

    int getLastReserveDay();

    void putLastReserveDay(int day);

    /**
     * This getter pairs with putAutoTranslateSetting. putAutoTranslateUserSetting is a separate
     * write with no matching getter in this interface.
     */
    boolean getAutoTranslateSetting();

    void putAutoTranslateSetting(boolean bool);

    void putAutoTranslateUserSetting(boolean bool);

    /**
     * Read counterpart of setIsClearDataNoticeClosedByUser.
     */
    boolean isClearDataNoticeClosed();

    void setIsClearDataNoticeClosedByUser(boolean isClosed);


    /**
     * 获得离线消息大于等于的时间
     */
    long getLastOfflineMsgTime();

    /**
     * 更新一个离线消息大于等于的时间
     */
    void putLastOfflineMsgTime(long lastMsgTime);


    /**
     * 获得历史消息大于等于的时间
     */
    long getLastHistoryTime();

    /**
     * 更新历史消息大于等于的时间
     */
    void putLastHistoryTime(long lastMsgTime);

    /**
     * 获取按 channel 拉去历史消息的时间
     *
     * @param channelType 频道类型
     * @param channelId   频道ID
     */
    long getLastHistoryTimeByChannel(int channelType, String channelId);

    /**
     * 更新按 channel 拉去历史消息的时间
     *
     * @param time        时间
     * @param channelType 频道类型
     * @param channelId   频道ID
     */
    void putLastHistoryTime(long time, int channelType, String channelId);

    /**
     * 获取历史消息是否首次拉取
     *
     * @param key channelId
     */
    boolean isHistoryFirstPullDone(String key);

    /**
     * 更新历史消息首次拉取完毕
     *
     * @param key channelId
     */
    void markHistoryFirstPullDone(String key);

    /**
     * 获取是否需要请求历史
     */
    boolean getIsSyncHistoryMessages();

    /**
     * 更新是否需要请求历史
     *
     * @param value
     */
    void putIsSyncHistoryMessages(boolean value);
}
