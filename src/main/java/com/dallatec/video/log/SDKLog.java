package com.dallatec.video.log;

/**
 * The video player's log: the chat SDK's log, com.dalrolio.chat.log.SDKLog, under this package.
 */
public class SDKLog {

    public static void d(String tag, String msg) {
        com.dalrolio.chat.log.SDKLog.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        com.dalrolio.chat.log.SDKLog.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        com.dalrolio.chat.log.SDKLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        com.dalrolio.chat.log.SDKLog.e(tag, msg, tr);
    }
}
