/*
 * A single callback, fired when the managed channel list changes.
 */
package com.lanvetor.channel;

public interface ECKChannelManagerListener {

    /**
     * 频道列表更新后回调
     */
    void onChannelListDidUpdate();

}
