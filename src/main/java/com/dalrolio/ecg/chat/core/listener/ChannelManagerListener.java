/*
 * Callback for listeners told each time the channel list is refreshed.
 */
package com.dalrolio.ecg.chat.core.listener;

public interface ChannelManagerListener {

    /**
     * 频道列表更新后回调
     */
    void onChannelListDidUpdate();

}
