/*
 * Callback that receives a connection retry count.
 */
package com.dalrolio.chat.common.core.transport.connect;

/**
 * 连接重试次数回调，连接成功后次数归零
 */
public interface ConnectRetryCountListener {
    void onRetryCount(int count);
}
