/*
 * Static helpers that gate emoji send and display behaviour on two SwitchManager flags. The fix
 * flag decides whether spans are bound to a host view, host views are invalidated, the last item
 * is rebound, and GIF binding is deferred. The diag flag decides whether events reach
 * DynamicResourceMetrics. The predicates take the fix flag as an argument instead of reading it,
 * so a single isFixEnable value can be passed to each of them.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.text.Spanned;
import android.view.View;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dynamic.metrics.DynamicResourceMetrics;
import com.dalrolio.ecg.chatui.emoji.model.EmojiSpan;

public final class EmojiSendDisplayHelper {

    /**
     * Event names passed to report as its event argument.
     */
    public static final String EVENT_LIST_REFRESH = "list_refresh";
    public static final String EVENT_WRAP_FALLBACK = "wrap_fallback";
    public static final String EVENT_GIF_BIND = "gif_bind";
    public static final String EVENT_SPAN_INVALIDATE = "span_invalidate";

    private EmojiSendDisplayHelper() {
    }

    public static boolean isDiagEnable() {
        return SwitchManager.get().isEmojiSendDisplayDiagEnable();
    }

    public static boolean isFixEnable() {
        return SwitchManager.get().isEmojiSendDisplayFixEnable();
    }

    /**
     * Records only whether a path exists, not the path itself. Null content is printed as an empty
     * string.
     */
    public static String buildGifBindMessage(String content, String path, int measuredWidth, boolean usedOverride, boolean deferred) {
        return "gif bind content=" + safe(content)
                + ", measuredWidth=" + measuredWidth
                + ", usedOverride=" + usedOverride
                + ", deferred=" + deferred
                + ", hasPath=" + (path != null && path.length() > 0);
    }

    /**
     * 为 EmojiSpan 绑定宿主 View
     */
    public static void attachHostToEmojiSpans(CharSequence text, View host, boolean isFixEnabled) {
        // Does nothing unless the fix is on and a host exists. Text that is not Spanned carries no
        // spans to bind.
        if (!isFixEnabled || host == null) {
            return;
        }
        if (!(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        // Covers the whole text, so every EmojiSpan gets the host, wherever it sits.
        EmojiSpan[] spans = spanned.getSpans(0, spanned.length(), EmojiSpan.class);
        if (spans == null) {
            return;
        }
        for (EmojiSpan span : spans) {
            if (span != null){
                span.attachToView(host);
            }
        }
    }

    public static boolean shouldInvalidateHostView(boolean isFixEnabled) {
        return isFixEnabled;
    }

    /**
     * True only when the fix is on, onlyMessage is set, and history is not being loaded.
     */
    public static boolean shouldPostRebindLastItem(boolean isFixEnabled, boolean onlyMessage, boolean isLoadHistoryMsg) {
        return isFixEnabled && onlyMessage && !isLoadHistoryMsg;
    }

    public static boolean shouldDeferGifBind(boolean isFixEnabled, int measuredWidth) {
        // Defers binding while the view has no measured width, that is, zero or negative, under
        // the fix.
        return isFixEnabled && measuredWidth <= 0;
    }

    /**
     * A positive measured width wins whatever the flag. Otherwise the fallback is used only under
     * the fix and when it is positive, else 0. Examples: (true,0,48) gives 48, (false,0,48) gives
     * 0, (false,120,48) gives 120.
     */
    public static int resolveGifOverrideSize(boolean isFixEnabled, int measuredWidth, int fallbackSize) {
        if (measuredWidth > 0) {
            return measuredWidth;
        }
        return (isFixEnabled && fallbackSize > 0) ? fallbackSize : 0;
    }

    public static void report(String event, String message, String resourceName) {
        // Reads the diag switch on every call, and drops the event when it is off.
        if (!isDiagEnable()) {
            return;
        }
        DynamicResourceMetrics.recordEmojiSendDisplay(event, message, resourceName);
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
