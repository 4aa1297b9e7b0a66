/*
 * Copies, cuts and pastes EditText selections that may hold coordinate spans. One clip item
 * carries plain display text for other apps plus a JSON ClipboardPayload of text and coordinate
 * segments in an Intent extra. Copy moves the selection to the range
 * CommunityCoordinateSpanManager returns, and that manager also builds the segments and inserts
 * them again on paste. The last JSON written is also cached in static fields for five minutes and
 * used when the clip lacks the extra but still carries this helper's label. Paste falls back to
 * inserting the clip's plain text when no payload can be read.
 */
package com.dalrolio.ecg.chat.community.helper;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.model.CommunityCoordinateSpanBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Clipboard helper for community coordinate tokens.
 * Visible clipboard text keeps display content, while hidden payload keeps structured metadata.
 */
public final class CommunityCoordinateClipboardHelper {

    private static final String TAG = "CommunityCoordClipboard";
    public static final String EXTRA_CLIPBOARD_PAYLOAD = "community_coordinate_clipboard_payload";
    public static final String CLIP_LABEL = "elex.community.coordinate";
    private static final String MIME_TEXT_PLAIN = "text/plain";

    /**
     * Shared by every caller in the process and overwritten on each copy; volatile so readers on
     * other threads see the latest write.
     */
    private static volatile String sInAppPayloadJson;
    private static volatile long sInAppPayloadTimeMs;
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long IN_APP_FALLBACK_TTL_MS = 5 * 60 * 1000L;

    private CommunityCoordinateClipboardHelper() {
    }

    /**
     * Clipboard payload.
     */
    public static final class ClipboardPayload {
        /**
         * Serialized to JSON along with the segments by JSONHelper.
         */
        private int version = 1;
        private List<ClipboardSegment> segments = new ArrayList<>();

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public List<ClipboardSegment> getSegments() {
            return segments;
        }

        public void setSegments(List<ClipboardSegment> segments) {
            this.segments = segments;
        }
    }

    /**
     * Clipboard segment.
     */
    public static final class ClipboardSegment {
        /**
         * The type value decides which field is read: coordinateSpan for TYPE_COORDINATE, text for
         * anything else.
         */
        public static final String TYPE_TEXT = "text";
        public static final String TYPE_COORDINATE = "coordinate";

        private String type;
        private String text;
        private CommunityCoordinateSpanBean coordinateSpan;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public CommunityCoordinateSpanBean getCoordinateSpan() {
            return coordinateSpan;
        }

        public void setCoordinateSpan(CommunityCoordinateSpanBean coordinateSpan) {
            this.coordinateSpan = coordinateSpan;
        }
    }

    /**
     * Copy current selection.
     */
    public static void copySelection(EditText editText) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // Nothing is copied for a missing or empty selection, and cutSelection then deletes
        // nothing either.
        if (start < 0 || end < 0 || start == end) {
            return;
        }
        int[] expandedRange = CommunityCoordinateSpanManager.expandSelectionToSpanBoundaries(editText, start, end);
        start = expandedRange[0];
        end = expandedRange[1];
        // The selection is moved to the returned range so the visible selection matches what is
        // copied and, for cut, deleted.
        editText.setSelection(start, end);

        ClipboardPayload payload = CommunityCoordinateSpanManager.buildClipboardPayload(editText, start, end);
        String visibleText = buildVisibleText(payload);
        writeClipboard(editText.getContext(), visibleText, payload);
    }

    /**
     * Cut current selection.
     */
    public static void cutSelection(EditText editText) {
        // Cut relies on copy having moved the selection, so the deleted range is exactly the
        // widened one that was copied.
        copySelection(editText);
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // end > start also stops a delete when copy returned early on an empty selection.
        if (start >= 0 && end > start && editText.getText() != null) {
            editText.getText().delete(start, end);
            editText.setSelection(start);
        }
    }

    /**
     * Paste clipboard.
     */
    public static boolean paste(EditText editText) {
        ClipboardPayload payload = readClipboard(editText.getContext());
        // A clip with no readable payload, or one with no segments, is pasted as plain text
        // instead.
        if (payload == null || payload.getSegments() == null || payload.getSegments().isEmpty()) {
            return pastePlainTextFallback(editText);
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means there is no cursor, so the paste goes at the end of the
        // text.
        if (start < 0) {
            start = editText.getText() != null ? editText.getText().length() : 0;
            end = start;
        }
        if (start != end && editText.getText() != null) {
            editText.getText().delete(start, end);
        }

        // The cursor is placed at the position the span manager returns after inserting all
        // segments.
        int newCursor = CommunityCoordinateSpanManager.insertClipboardSegments(editText, start, payload.getSegments());
        editText.setSelection(newCursor);
        return true;
    }

    private static boolean pastePlainTextFallback(EditText editText) {
        ClipboardManager clipboard = getClipboard(editText.getContext());
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return false;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() <= 0) {
            return false;
        }

        // Only the first clip item is read; coerceToText turns non-text items into text.
        CharSequence text = clip.getItemAt(0).coerceToText(editText.getContext());
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = editText.getText() != null ? editText.getText().length() : 0;
            end = start;
        }
        // Checked before deleting because both the delete and the insert below need the editable.
        if (editText.getText() == null) {
            return false;
        }
        if (start != end) {
            editText.getText().delete(start, end);
        }
        editText.getText().insert(start, text);
        editText.setSelection(start + text.length());
        return true;
    }

    private static void writeClipboard(Context context, String visibleText, ClipboardPayload payload) {
        String payloadJson = JSONHelper.toJson(payload);
        // The cache is filled before the clipboard is touched, so it exists even when the
        // clipboard service returns null.
        cacheInAppPayload(payloadJson);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_CLIPBOARD_PAYLOAD, payloadJson);

        // One item holds both the display text and the Intent with the JSON, so apps that read
        // only text see the display form.
        ClipData.Item item = new ClipData.Item(visibleText, null, intent, null);
        // CLIP_LABEL is what hasForeignClip compares against to tell this helper's clips from
        // others.
        ClipData clipData = new ClipData(CLIP_LABEL, new String[] {MIME_TEXT_PLAIN}, item);
        ClipboardManager clipboard = getClipboard(context);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
    }

    private static ClipboardPayload readClipboard(Context context) {
        String payloadJson = readPayloadFromClip(context);
        // Within the TTL, the cached payload is used when the current clip lacks the extra, unless
        // the clip was written by another source.
        if (TextUtils.isEmpty(payloadJson) && !hasForeignClip(context)) {
            payloadJson = readInAppPayloadFallback();
        }
        if (TextUtils.isEmpty(payloadJson)) {
            return null;
        }
        try {
            // A malformed payload is logged and treated as absent, which sends paste down the
            // plain-text path.
            return JSONHelper.fromJson(payloadJson, ClipboardPayload.class);
        } catch (Exception e) {
            SDKLog.e(TAG, "parse clipboard payload err", e);
            return null;
        }
    }

    private static String readPayloadFromClip(Context context) {
        ClipboardManager clipboard = getClipboard(context);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null) {
            return null;
        }
        // The first item carrying the extra wins; later items are not checked.
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            if (item == null) {
                continue;
            }
            Intent intent = item.getIntent();
            if (intent != null && intent.hasExtra(EXTRA_CLIPBOARD_PAYLOAD)) {
                return intent.getStringExtra(EXTRA_CLIPBOARD_PAYLOAD);
            }
        }
        return null;
    }

    private static String buildVisibleText(ClipboardPayload payload) {
        StringBuilder builder = new StringBuilder();
        for (ClipboardSegment segment : payload.getSegments()) {
            if (segment == null) {
                continue;
            }
            // Coordinate segments add their display text; other segments add their text only when
            // non-empty, and null segments add nothing.
            if (ClipboardSegment.TYPE_COORDINATE.equals(segment.getType())) {
                builder.append(CommunityCoordinateSpanManager.resolveDisplayText(segment.getCoordinateSpan()));
            } else if (!TextUtils.isEmpty(segment.getText())) {
                builder.append(segment.getText());
            }
        }
        return builder.toString();
    }

    private static void cacheInAppPayload(String payloadJson) {
        sInAppPayloadJson = payloadJson;
        sInAppPayloadTimeMs = System.currentTimeMillis();
    }

    private static String readInAppPayloadFallback() {
        if (TextUtils.isEmpty(sInAppPayloadJson)) {
            return null;
        }
        // An entry older than five minutes is ignored but kept until the next copy overwrites it.
        if (System.currentTimeMillis() - sInAppPayloadTimeMs > IN_APP_FALLBACK_TTL_MS) {
            return null;
        }
        return sInAppPayloadJson;
    }

    private static ClipboardManager getClipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static boolean hasForeignClip(Context context) {
        ClipboardManager clipboard = getClipboard(context);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return false;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null) {
            return false;
        }
        ClipDescription description = clip.getDescription();
        // A clip with no description or a different label is foreign; an empty clipboard is not,
        // so the cache can still be used after the clipboard is cleared.
        return description == null || !TextUtils.equals(CLIP_LABEL, description.getLabel());
    }
}
