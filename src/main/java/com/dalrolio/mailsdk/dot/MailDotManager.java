/*
 * Builds tracking events for the mail SDK. dot wraps a caller's JSON payload in an envelope
 * holding app, server and role identity, SDK version, timestamp, login mark, a sequence number and
 * thread name, then passes it to a MailDotApi. Nothing is sent while the config's BI switch is
 * off. The API client is created on first use from the config's dot URL and then reused. All
 * events share the static dotCount sequence until resetDotCount restarts it at 1, and any
 * exception inside dot is caught, so tracking never fails the caller.
 */
package com.dalrolio.mailsdk.dot;

import com.dalrolio.chat.common.helper.SDKInfoHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.controller.MailController;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 邮件打点
 */
public class MailDotManager {
    private static final String TAG = "MailDotManager";

    public static final String TAG_ONLINE_MAIL_TRACE = "TAG_ONLINE_MAIL_TRACE";//邮件数据相关操作记录
    public static final String TAG_ONLINE_MAIL_UPDATE_DIAG = "TAG_ONLINE_MAIL_UPDATE_DIAG";
    public static final String TAG_DESTROY_MAIL_SDK = "TAG_DESTROY_MAIL_SDK";
    public static final String TAG_MAIL_WARNING = "TAG_MAIL_WARNING"; //邮件预警
    public static final String TAG_MAIL_NOTIFY = "TAG_MAIL_NOTIFY"; //邮件数据回传
    public static final String TAG_MAIL_DB_READ = "TAG_MAIL_DB_READ"; //数据库:读
    public static final String TAG_MAIL_DB_INSERT = "TAG_MAIL_DB_INSERT"; //数据库:新增
    public static final String TAG_MAIL_DB_DELETE = "TAG_MAIL_DB_DELETE"; //数据库:删除
    public static final String TAG_MAIL_DB_UNLOCK = "TAG_MAIL_DB_UNLOCK"; //数据库:解锁
    public static final String TAG_MAIL_DB_LOCK = "TAG_MAIL_DB_LOCK"; //数据库:加锁

    public static final String TAG_MAIL_WS_RECONNECT = "TAG_MAIL_WS_RECONNECT";//websocket重连打点
    public static final String TAG_ON_MAIL_UPDATE = "TAG_ON_MAIL_UPDATE";//收到邮件
    public static final String TAG_MAIL_LOAD_UPDATE_OVER = "TAG_MAIL_LOAD_UPDATE_OVER";//loadUpdate裁决
    public static final String TAG_QUERY_MAIL_LIST = "TAG_QUERY_MAIL_LIST";


    public static final String TAG_MAIL_HTTP_SEND = "TAG_MAIL_HTTP_SEND"; //http接口打点:发送信息
    public static final String TAG_MAIL_HTTP_RECEIVE = "TAG_MAIL_HTTP_RECEIVE";//http接口打点:收到信息
    public static final String TAG_INIT_MAIL_SDK = "TAG_INIT_MAIL_SDK";//初始化
    public static final String TAG_SET_MAILSDK_ENABLE = "TAG_SET_MAILSDK_ENABLE";//设置邮件是否可用
    public static final String TAG_GET_MAIL_DETAIL = "TAG_GET_MAIL_DETAIL";//获取邮件详情
    public static final String TAG_DELETE_MAIL = "TAG_DELETE_MAIL";//删除邮件
    public static final String TAG_READ_MAIL = "TAG_READ_MAIL";//阅读邮件
    public static final String TAG_UNLOCK_MAIL = "TAG_UNLOCK_MAIL";//解锁邮件
    public static final String TAG_LOCK_MAIL = "TAG_LOCK_MAIL";//加锁邮件
    public static final String TAG_RESET_TIME_MARK = "TAG_RESET_TIME_MARK";//重置loadUpdate时间轴
    public static final String TAG_GET_UPDATE_MAIL_LIST = "TAG_GET_UPDATE_MAIL_LIST";//获取增量邮件
    public static final String TAG_INIT_MAIL_CONFIG_SUCCESS = "TAG_INIT_MAIL_CONFIG_SUCCESS";//初始化配置成功
    public static final String TAG_GET_MAIL_CONFIG_SUCCESS = "TAG_GET_MAIL_CONFIG_SUCCESS";//获取配置成功
    public static final String TAG_QUERY_TIME_MARK_MAIL_LIST = "TAG_QUERY_TIME_MARK_MAIL_LIST";//拉取指定时间轴邮件
    public static final String TAG_GET_MAIL_TIMES = "TAG_GET_MAIL_TIMES";//获取邮件loadUpdate次数
    public static final String TAG_CLEAR_MAIL_DB_AND_UPDATE = "TAG_CLEAR_MAIL_DB_AND_UPDATE";//清空数据库并更新
    public static final String TAG_QUERY_LOCKED_MAIL_LIST = "TAG_QUERY_LOCKED_MAIL_LIST";//获取锁定邮件列表
    public static final String TAG_INIT_MAIL_SDK_OVER = "TAG_INIT_MAIL_SDK_OVER";//初始化结束
    public static final String TAG_SEND_MAIL = "TAG_SEND_MAIL";//发送邮件
    public static final String TAG_GET_UNREWARD_MAIL_COUNT = "TAG_GET_UNREWARD_MAIL_COUNT";//获取未领奖的邮件数量
    public static final String TAG_MAIL_ERROR = "TAG_MAIL_ERROR";//邮件错误
    public static final String TAG_NOTIFY_MAIL_LIST_TO_GAME = "TAG_NOTIFY_MAIL_LIST_TO_GAME";//通知游戏邮件列表
    public static final String TAG_NOTIFY_UPDATE_MAIL_LIST_TO_GAME = "TAG_NOTIFY_UPDATE_MAIL_LIST_TO_GAME";//通知游戏更新的邮件列表
    public static final String TAG_MODIFY_MAIL_USERDATA = "TAG_MODIFY_MAIL_USERDATA";//修改邮件userdata
    public static final String TAG_GET_CONTENT_FROM_CDN = "TAG_GET_CONTENT_FROM_CDN";//从CDN拉取邮件内容




    /**
     * Sequence number for each event. getAndAdd returns the old value, so after a reset the first
     * event carries 1 and the next carries 2.
     */
    public static AtomicInteger dotCount = new AtomicInteger(1);

    public static MailDotManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class: the JVM builds the instance the first time getInstance touches this class.
     */
    private static class Instance {
        public static final MailDotManager instance = new MailDotManager();
    }

    //--------------MailDotApi interface ------------
    public MailDotApi dotApi;

    public void dot(String tag, JSONObject param) {

        try {
            //根据后台开关进行打点
            if (!MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("tag", tag);
            json.put("appId", MailSDKManager.getInstance().getController().appId);
            json.put("serverId", MailSDKManager.getInstance().getController().serverId);
            json.put("userId", String.valueOf(MailSDKManager.getInstance().getController().roleId));
            json.put("pf", "a");
            json.put("sv", SDKInfoHelper.getMailSDKInfo().getAndroidVersion());
            json.put("param", param);
            json.put("timeStamp", System.currentTimeMillis());
            // Joins two static MailController fields with an underscore; for example, a mark of R
            // and a reconnect count of 3 give "R_3".
            json.put("loginMark", MailController.randomMark + "_" + MailController.reconnectCount);
            json.put("dotCount", dotCount.getAndAdd(1));
            json.put("threadName", Thread.currentThread().getName());
            // Created once with the dot URL read at that moment; a later change to the URL in
            // config is not picked up while this client exists.
            if (dotApi == null) {
                dotApi = MailDotApi.Factory.create(MailSDKManager.getInstance().getConfigManager().getConfig().getDotUrl());
            }
            dotApi.dot(json);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "e:" + e.getMessage());
            }
        }
    }

    /**
     * Restarts the shared sequence so the next event sent is numbered 1.
     */
    public void resetDotCount() {
        dotCount.set(1);
    }
}
