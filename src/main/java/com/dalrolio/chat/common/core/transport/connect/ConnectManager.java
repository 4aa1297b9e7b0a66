package com.dalrolio.chat.common.core.transport.connect;

/**
 * Manages the lifecycle of the long connection: status checks, start, reconnect, sending, and the
 * application's foreground or background state.
 */
interface ConnectManager {

    /**
     * 检查连接状态
     */
    void checkConnectStatus();

    /**
     * 关闭长链接
     */
    void closeConnect();

    /**
     * 是否已经连接
     *
     * @return true - 已经链接，否则 false
     */
    boolean isConnected();

    /**
     * 发送文本
     *
     * @param text 文本数据
     * @return true - 发送成功
     */
    boolean send(String text);

    /**
     * 应用程序前、后台状态
     */
    void onApplicationStatus(boolean foreground);

    /**
     * 建立长链接通道
     */
    void startConnect();

    /**
     * 重新连接通道
     */
    void startReConnect();

    /**
     * 是否为相同账号再次登陆
     */
    void setAnotherLogin(boolean isAnotherLogin);
}
