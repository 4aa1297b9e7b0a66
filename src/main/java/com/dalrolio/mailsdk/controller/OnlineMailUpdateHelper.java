/*
 * Static decision and formatting helpers for online mail-update handling. Two resolvers turn
 * nullable config switches into a fix flag and a diagnostics flag, and the should* predicates gate
 * behavior on those flags combined with init or connection state. appendPendingMailIds merges
 * incoming ids into a caller-owned buffer without duplicating ids still pending, and
 * buildDiagMessage formats a one-line diagnostic string for a stage label such as the STAGE
 * constants.
 */
package com.dalrolio.mailsdk.controller;

import java.util.List;

public final class OnlineMailUpdateHelper {

    public static final String STAGE_WS_RECV = "ws_recv";
    public static final String STAGE_ENQUEUE = "enqueue";
    public static final String STAGE_BUFFER_ISOLATED = "buffer_isolated";
    public static final String STAGE_START_PULL = "start_pull";
    public static final String STAGE_NOTIFY_GAME = "notify_game";
    public static final String STAGE_NOTIFY_BLOCKED = "notify_blocked_not_inited";
    public static final String STAGE_CONTENT_ERROR = "content_error";
    public static final String STAGE_RECONNECT_SKIP = "reconnect_skip_first";
    public static final String STAGE_RECONNECT_PULL = "reconnect_pull";
    public static final String STAGE_WS_OPEN = "ws_open";

    private OnlineMailUpdateHelper() {
    }

    /**
     * A null switch counts as not disabled, so the fix defaults to on and only an explicit true
     * turns it off.
     */
    public static boolean resolveFixEnable(Boolean disableSwitch) {
        return disableSwitch == null || !disableSwitch.booleanValue();
    }

    /**
     * This has the opposite default to the fix flag: diagnostics stay off unless the switch is
     * explicitly true.
     */
    public static boolean resolveDiagEnable(Boolean enableSwitch) {
        return enableSwitch != null && enableSwitch.booleanValue();
    }

    public static boolean shouldUseDedicatedUpdateBuffer(boolean fixEnabled) {
        return fixEnabled;
    }

    public static boolean shouldNotifyMailUpdateToGame(boolean fixEnabled, boolean isInited) {
        return fixEnabled || isInited;
    }

    public static boolean shouldHandleWsOpen(boolean fixEnabled, boolean wsConnected) {
        return fixEnabled && wsConnected;
    }

    public static boolean shouldContinueAfterContentError(boolean fixEnabled) {
        return fixEnabled;
    }

    /**
     * The result depends only on wsConnected.
     */
    public static boolean shouldPullOnReconnect(boolean fixEnabled, boolean wsConnected) {
        return wsConnected;
    }

    public static boolean shouldDot(boolean diagEnabled) {
        return diagEnabled;
    }

    public static int appendPendingMailIds(List<String> buffer, int pendingFromIndex, String[] incoming) {
        if (buffer == null || incoming == null || incoming.length == 0) {
            return 0;
        }
        // Only the pending tail from pendingFromIndex is searched for duplicates. A negative index
        // is clamped to 0, and an index past the end is clamped to size, which leaves nothing to
        // search so every non-empty id is appended.
        int start = pendingFromIndex < 0 ? 0 : pendingFromIndex;
        start = Math.min(start, buffer.size());
        int added = 0;
        // Each id is checked against the buffer as it grows, so repeats within incoming are added
        // only once. Example: buffer [a,b,c], index 1, incoming [a,c,d,d,""] appends a and d and
        // returns 2; a was outside the searched tail and "" is skipped.
        for (String mailId : incoming) {
            if (mailId == null || mailId.length() == 0) {
                continue;
            }
            boolean exists = false;
            for (int i = start; i < buffer.size(); i++) {
                if (mailId.equals(buffer.get(i))) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                buffer.add(mailId);
                added++;
            }
        }
        return added;
    }

    public static String buildDiagMessage(String stage, int mailIdCount, boolean isInited,
                                          int loadingBufferSize, int updateBufferSize,
                                          boolean fixEnabled, String extra) {
        StringBuilder sb = new StringBuilder();
        sb.append("stage=").append(stage)
                .append(", mailIdCount=").append(mailIdCount)
                .append(", isInited=").append(isInited)
                .append(", loadingBuffer=").append(loadingBufferSize)
                .append(", updateBuffer=").append(updateBufferSize)
                .append(", fixEnabled=").append(fixEnabled);
        // Extra is appended only when it is non-empty, so no trailing separator is left.
        if (extra != null && extra.length() > 0) {
            sb.append(", ").append(extra);
        }
        return sb.toString();
    }
}
