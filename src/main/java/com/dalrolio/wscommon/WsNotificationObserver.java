package com.dalrolio.wscommon;

/**
 * 观察者接口
 */
public interface WsNotificationObserver {
    //长连接返回过来的消息
    void notifyWsMessage(String message);

    //登录成功或失败的返回
    void notifyLoginResult(String result);

    //关闭成功或失败的返回
    void notifyCloseResult(String result);
}
