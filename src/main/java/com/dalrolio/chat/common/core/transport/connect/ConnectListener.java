package com.dalrolio.chat.common.core.transport.connect;

import org.java_websocket.client.WebSocketClient;

/**
 * 连接通道，保证数据的正常收发、网络状态监控
 */
public interface ConnectListener {

    /**
     * WebSocket 连接完成
     */
    void onConnectComplete();

    /**
     * WebSocket 发送心跳数据包完成
     */
    void onKeepAliveComplete();

    /**
     * WebSocket 关闭
     */
    void onWebSocketClose(WebSocketClient client, int code, String reason, boolean remote);

    /**
     * WebSocket 发生异常
     */
    void onWebSocketError(WebSocketClient client, Exception ex);

    /**
     * 长链接通道回调
     */
    void onConnectError(boolean showToast, String msg);

    /**
     * 重连回调
     */
    void onReConnectError(boolean showToast, String msg);

    /**
     * 保活回调
     */
    void onKeepAliveError(boolean showToast, String msg);
}
