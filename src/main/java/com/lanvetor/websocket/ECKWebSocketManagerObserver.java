/*
 * Observer contract through which server data arrives as a string-keyed map.
 */
package com.lanvetor.websocket;

import java.util.Map;

/**
 * 处理WebSocketManager给客户端传输数据。
 */
public interface ECKWebSocketManagerObserver {

    void onReceiveServerData(Map<String, Object> map);

}
