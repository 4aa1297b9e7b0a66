package com.dalrolio.chat.common.core.transport.connect;

/**
 * Lifecycle of one long connection: connect or reconnect, send text and keep-alive pings, then
 * close to release resources.
 */
public interface Connect {

    /**
     * Connect to the server
     */
    void connect();

    /**
     * Reconnect to the server
     */
    void reconnect();

    /**
     * send a keep alive ping frame.
     */
    void keepAlive();

    /**
     * send text
     *
     * @param text 需要发送的文本
     */
    void send(String text);

    /**
     * clean resource
     */
    void close();
}
