/*
 * Shared constants for the mail SDK: a success return code, reward and read statuses, command
 * strings, an update event name and mail loading states.
 */
package com.dalrolio.mailsdk.util;

public class MailSDKConstant {
    public static final String RETURN_CODE_SUCCESS = "succ";
    /**
     * Reward values run 0 to 2 in order, and read values reuse 0 and 1, so a bare int does not say
     * which group it belongs to.
     */
    public static final int REWARD_STATUS_NOT_RECEIVED = 0; // 未领取
    public static final int REWARD_STATUS_RECEIVING = 1; // 领取中
    public static final int REWARD_STATUS_RECEIVED = 2; // 已领取
    public static final int READ_STATUS_UNREAD = 0; // 邮件未读
    public static final int READ_STATUS_READ = 1; // 邮件已读


    public static final String WS_OPEN = "ws-open";                          //ws连接打开
    public static final String CMD_GET_UPDATED_MAIL_LIST = "get-updated-mail-list";
    public static final String CMD_GET_MAIL_TIME = "get-mail-time";
    public static final String CMD_GET_MAIL = "get-mail";
    public static final String CMD_SEND_USER_MAIL = "send-user-mail";
    public static final String CMD_GET_MAIL_CONTENT = "get-mail-content";
    public static final String CMD_UPDATE_READ_STATUS = "update-read-status";
    public static final String CMD_UPDATE_LOCK_STATUS = "update-lock-status";
    public static final String CMD_UPDATE_DELETE_STATUS = "update-del-status";
    public static final String CMD_UPDATE_USERDATA = "update-userdata";


    public static final String MAIL_UPDATE_EVENT = "mail-update";

    /**
     * Loading states are numbered 0 to 3, with GETTING_DATA below GETTING_CONTENT and COMPLETE
     * highest; these ints also overlap the status groups above.
     */
    public static final int MAIL_STATUS_FREE = 0;
    public static final int MAIL_STATUS_GETTING_DATA = 1;
    public static final int MAIL_STATUS_GETTING_CONTENT = 2;
    public static final int MAIL_STATUS_COMPLETE = 3;


}
