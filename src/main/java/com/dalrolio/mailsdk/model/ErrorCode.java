package com.dalrolio.mailsdk.model;

/**
 * Result codes for mail operations; zero means success, and each other value names the stage that
 * failed.
 */
public class ErrorCode {
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_CDN = 1;
    public static final int ERROR_HTTP = 2; // 请求服务器返回的数据错误
    public static final int ERROR_DATABASE = 3; // 操作数据库失败
}
