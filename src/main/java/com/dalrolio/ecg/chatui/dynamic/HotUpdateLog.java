/*
 * Builds tagged message strings for the hot-update logs; it only formats the text and never writes
 * to the log itself.
 */
package com.dalrolio.ecg.chatui.dynamic;

/**
 * 热更链路日志前缀统一管理
 *
 * 标签：
 * - HOT_UPDATE_CFG
 * - HOT_UPDATE_RES
 * - HOT_UPDATE_EMOJI
 * - HOT_UPDATE_FLOW
 * 除 CFG 外均附带内存快照。
 */
public final class HotUpdateLog {

    private static final String PREFIX_CFG = "[HOT_UPDATE_CFG] ";
    private static final String PREFIX_RES = "[HOT_UPDATE_RES] ";
    private static final String PREFIX_EMOJI = "[HOT_UPDATE_EMOJI] ";
    private static final String PREFIX_FLOW = "[HOT_UPDATE_FLOW] ";

    private HotUpdateLog() {
    }

    public static String cfg(String message) {
        return PREFIX_CFG + message;
    }

    /**
     * The memory snapshot is computed whenever the string is built, even if the caller later
     * discards it, so every call reads the runtime and native heap figures.
     */
    public static String res(String message) {
        return PREFIX_RES + message + " | " + HotUpdateNativeMemLog.buildMemSnapshot();
    }

    public static String emoji(String message) {
        return PREFIX_EMOJI + message + " | " + HotUpdateNativeMemLog.buildMemSnapshot();
    }

    public static String flow(String message) {
        return PREFIX_FLOW + message + " | " + HotUpdateNativeMemLog.buildMemSnapshot();
    }
}
