/*
 * Converts chat input between a storage form, where each coordinate is a "{n}" placeholder backed
 * by a list of span beans, and a displayed form, where each placeholder is replaced by resolved
 * text carrying a CoordinateClickSpan and a ForegroundColorSpan. Restoring and inserting resolve
 * text through resolveDisplayText and mark it with applyCoordinateSpan, while
 * buildContentWithPlaceholders and collectCoordinateSpans walk the spans in start order to go
 * back. Copy and paste split a selection into text and coordinate segments and replay them through
 * the same insertion path. Cursor and deletion helpers keep each coordinate acting as one unit,
 * and CoordinateClickSpan forwards a click's parameter to UnityManager.
 */
package com.dalrolio.ecg.chat.community.helper;

import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.community.model.CommunityClickExtraHolder;
import com.dalrolio.ecg.chat.community.model.CommunityCoordinateSpanBean;
import com.dalrolio.ecg.chat.community.model.CommunityReplaceWordBean;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.community.widget.CommunityInputEditText;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.fragment.AllianceCommunityHistoryFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import skin.support.utils.ContextUtil;

/**
 * Holds only static methods; the private constructor below keeps it from being instantiated.
 */
public final class CommunityCoordinateSpanManager {

    private static final String TAG = "CommunityCoordinateSpanMgr";
    /**
     * Color string that parseColor falls back to when a bean's own display color is empty or fails
     * to parse.
     */
    public static final String DEFAULT_COORDINATE_COLOR = "#2e5300";

    /**
     * Matches a brace-wrapped run of decimal digits, so "{12}" gives group 1 "12"; a digit run too
     * long for an int still matches and is handled by the callers' parse fallbacks.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{(\\d+)\\}");

    private CommunityCoordinateSpanManager() {
    }

    /**
     * Rebuilds the editable form from stored content: "Go to {0}!" with bean 0 resolving to "X:1
     * Y:2" becomes "Go to X:1 Y:2 !", where the span covers "X:1 Y:2 ", and the cursor ends at the
     * end. The span list must be non-null; placeholders that cannot be resolved stay as literal
     * text.
     */
    public static void restoreContentWithCoordinateSpans(EditText editText, String contentWithPlaceholders,
                                                         List<CommunityCoordinateSpanBean> coordinateSpans) {
        // With no beans the stored text is shown verbatim, placeholders included.
        if (coordinateSpans.isEmpty()) {
            editText.setText(contentWithPlaceholders);
            return;
        }
        SpannableStringBuilder displayBuilder = new SpannableStringBuilder();
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(contentWithPlaceholders);
        int lastEnd = 0;
        while (matcher.find()) {
            displayBuilder.append(contentWithPlaceholders, lastEnd, matcher.start());
            int placeholderIndex;
            try {
                // A digit run larger than Integer.MAX_VALUE throws here; the placeholder is then
                // kept as literal text and scanning continues.
                placeholderIndex = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                displayBuilder.append(matcher.group());
                lastEnd = matcher.end();
                continue;
            }
            CommunityCoordinateSpanBean span = findCoordinateSpanByIndex(coordinateSpans, placeholderIndex);
            if (span != null) {
                // The index and the span are set on the bean returned by cloneSpanBean, not on the
                // list entry; the placeholder's own number overrides the bean's index, which
                // matters when the bean was found through the list-position fallback.
                CommunityCoordinateSpanBean spanIndexBean = CommunityCoordinateSpanHelper.cloneSpanBean(span);
                spanIndexBean.setPlaceholderIndex(placeholderIndex);
                String displayText = resolveDisplayText(spanIndexBean);
                if (TextUtils.isEmpty(displayText)) {
                    displayBuilder.append(matcher.group());
                } else {
                    // The trailing space becomes part of the span; buildContentWithPlaceholders
                    // later replaces the whole span, space included, with the placeholder, so a
                    // save and restore round trip does not pile up spaces.
                    if (!displayText.endsWith(" ")) {
                        displayText += " ";
                    }
                    int start = displayBuilder.length();
                    displayBuilder.append(displayText);
                    applyCoordinateSpan(displayBuilder, start, displayBuilder.length(), spanIndexBean);
                }
            } else {
                // span data missing,keep original placeholder as plain text.
                displayBuilder.append(matcher.group());
            }
            lastEnd = matcher.end();
        }
        // Copies whatever follows the last placeholder, or the whole string if none matched.
        displayBuilder.append(contentWithPlaceholders.substring(lastEnd));
        editText.setText(displayBuilder);
        editText.setSelection(displayBuilder.length());
    }

    /**
     * getSelectionStart returns -1 when the field has no selection, in which case the coordinate
     * goes at the end of the text.
     */
    public static boolean appendCoordinateSpan(EditText editText, CommunityCoordinateSpanBean coordinateSpanBean) {
        int start = editText.getSelectionStart();
        if (start < 0) {
            start = editText.getText() != null ? editText.getText().length() : 0;
        }
        return insertCoordinateSpanAt(editText, start, coordinateSpanBean);
    }

    /**
     * Returns false without changing the text when the bean is null, resolves to empty text, or
     * would not fit. On success the span covers the display text plus a trailing space and the
     * cursor moves just past it.
     */
    public static boolean insertCoordinateSpanAt(EditText editText, int position, CommunityCoordinateSpanBean coordinateSpanBean) {
        if (editText.getText() == null || coordinateSpanBean == null) {
            return false;
        }
        CommunityCoordinateSpanBean copied = CommunityCoordinateSpanHelper.cloneSpanBean(coordinateSpanBean);
        String displayText = resolveDisplayText(copied);
        if (TextUtils.isEmpty(displayText)) {
            return false;
        }
        if (!displayText.endsWith(" ")) {
            displayText += " ";
        }
        // Only a CommunityInputEditText can report an overflow here; for any other EditText this
        // check passes and the measured insert below is the only guard.
        if (wouldExceedMaxLength(editText, displayText.length())) {
            CommunityUiHelper.showInputTooMuchToast();
            return false;
        }
        Editable editable = editText.getText();
        // Clamps the position into the text, so -3 becomes 0 and a position past the end becomes
        // the current length.
        int start = Math.min(Math.max(position, 0), editable.length());
        int before = editable.length();
        // Editable.insert runs the Editable's input filters, which can shorten or drop the text,
        // so the real growth is measured instead of assumed.
        editable.insert(start, displayText);
        int inserted = editable.length() - before;
        if (inserted <= 0) {
            CommunityUiHelper.showInputTooMuchToast();
            return false;
        }
        // A partial insert, such as 5 of 9 characters kept by a length filter, is removed again so
        // no truncated coordinate text is left behind without a span.
        if (inserted != displayText.length()) {
            editable.delete(start, start + inserted);
            CommunityUiHelper.showInputTooMuchToast();
            return false;
        }
        int end = start + inserted;
        applyCoordinateSpan(editable, start, end, copied);
        editText.setSelection(end);
        return true;
    }

    /**
     * Uses the same cursor rule as appendCoordinateSpan; the count of inserted spans is discarded.
     */
    public static void appendCoordinateSpans(EditText editText, List<CommunityCoordinateSpanBean> spans) {
        if (spans == null || spans.isEmpty()) {
            return;
        }
        int position = editText.getSelectionStart();
        if (position < 0) {
            position = editText.getText() != null ? editText.getText().length() : 0;
        }
        insertCoordinateSpansAt(editText, position, spans);
    }

    /**
     * Each successful insert leaves the cursor after the new span, and the next span goes there,
     * so spans keep list order. A failed or null entry leaves the position unchanged: with three
     * spans where the second is too long, the result is 2 and the third follows the first
     * directly.
     */
    public static int insertCoordinateSpansAt(EditText editText, int startPosition,
            List<CommunityCoordinateSpanBean> spans) {
        if (spans == null || spans.isEmpty()) {
            return 0;
        }
        int inserted = 0;
        int position = Math.max(startPosition, 0);
        for (CommunityCoordinateSpanBean span : spans) {
            if (span == null) {
                continue;
            }
            if (insertCoordinateSpanAt(editText, position, span)) {
                inserted += 1;
                position = editText.getSelectionStart();
                if (position < 0) {
                    position = editText.getText() != null ? editText.getText().length() : 0;
                }
            }
        }
        return inserted;
    }

    /**
     * Returns the beans held by the spans in document order without renumbering them, or an empty
     * list when there is no text or no coordinate.
     */
    public static List<CommunityCoordinateSpanBean> collectCoordinateSpans(EditText editText) {
        List<CommunityCoordinateSpanBean> spans = new ArrayList<>();
        if (editText.getText() == null) {
            return spans;
        }
        CoordinateClickSpan[] coordinateSpans = getSortedCoordinateSpans(editText.getText(), 0, editText.getText().length());
        for (CoordinateClickSpan coordinateSpan : coordinateSpans) {
            if (coordinateSpan != null && coordinateSpan.getCoordinateSpanBean() != null) {
                spans.add(coordinateSpan.getCoordinateSpanBean());
            }
        }
        return spans;
    }

    /**
     * Reverses restoreContentWithCoordinateSpans: "Go to X:1 Y:2 !" with a span over "X:1 Y:2 "
     * becomes "Go to {0}!", and the span's bean, renumbered to 0, is added to outCoordinateSpans.
     * The result is trimmed at both ends.
     */
    public static String buildContentWithPlaceholders(EditText editText,
            List<CommunityCoordinateSpanBean> outCoordinateSpans) {
        if (editText.getText() == null) {
            return "";
        }
        String content = editText.getText().toString();
        CoordinateClickSpan[] coordinateSpans = getSortedCoordinateSpans(editText.getText(), 0, content.length());
        // With no spans the output list is neither cleared nor filled, so callers see whatever it
        // held before.
        if (coordinateSpans.length == 0) {
            return content.trim();
        }
        StringBuilder builder = new StringBuilder();
        outCoordinateSpans.clear();
        int lastEnd = 0;
        int placeholderIndex = 0;
        for (CoordinateClickSpan coordinateSpan : coordinateSpans) {
            int start = editText.getText().getSpanStart(coordinateSpan);
            int end = editText.getText().getSpanEnd(coordinateSpan);
            // A span that starts before the previous one ended overlaps it and is skipped, so each
            // character is written at most once.
            if (start < lastEnd) {
                continue;
            }
            builder.append(content, lastEnd, start);
            builder.append("{").append(placeholderIndex).append("}");
            // The counter advances even for a span without a bean, so the out list can skip
            // numbers, for example holding indexes 0 and 2. The bean the span itself holds is the
            // one renumbered.
            if (coordinateSpan.getCoordinateSpanBean() != null) {
                CommunityCoordinateSpanBean spanBean = coordinateSpan.getCoordinateSpanBean();
                spanBean.setPlaceholderIndex(placeholderIndex);
                outCoordinateSpans.add(spanBean);
            }
            placeholderIndex += 1;
            lastEnd = end;
        }
        if (lastEnd < content.length()) {
            builder.append(content.substring(lastEnd));
        }
        return builder.toString().trim();
    }

    /**
     * Splits a selection into text and coordinate segments in document order. A partly selected
     * coordinate still yields a whole coordinate segment: with "ab" at 0-2, a span at 2-6 and "cd"
     * at 6-8, selecting 1 to 4 yields text "b" and then the coordinate, with nothing after because
     * the cursor is clipped to 4.
     */
    public static CommunityCoordinateClipboardHelper.ClipboardPayload buildClipboardPayload(EditText editText,
            int selectionStart, int selectionEnd) {
        CommunityCoordinateClipboardHelper.ClipboardPayload payload = new CommunityCoordinateClipboardHelper.ClipboardPayload();
        List<CommunityCoordinateClipboardHelper.ClipboardSegment> segments = new ArrayList<>();
        // An empty or reversed selection still gets a segment list, just an empty one.
        if (editText.getText() == null || selectionStart >= selectionEnd) {
            payload.setSegments(segments);
            return payload;
        }
        CoordinateClickSpan[] coordinateSpans = getSortedCoordinateSpans(editText.getText(), selectionStart, selectionEnd);
        int cursor = selectionStart;
        for (CoordinateClickSpan span : coordinateSpans) {
            int spanStart = Math.max(editText.getText().getSpanStart(span), selectionStart);
            int spanEnd = Math.min(editText.getText().getSpanEnd(span), selectionEnd);
            if (spanStart > cursor) {
                segments.add(buildTextSegment(editText.getText().subSequence(cursor, spanStart).toString()));
            }
            if (span.getCoordinateSpanBean() != null) {
                segments.add(buildCoordinateSegment(span.getCoordinateSpanBean()));
            }
            // The cursor jumps to the clipped span end, so the span's own characters never land in
            // a text segment.
            cursor = spanEnd;
        }
        if (cursor < selectionEnd) {
            segments.add(buildTextSegment(editText.getText().subSequence(cursor, selectionEnd).toString()));
        }
        payload.setSegments(segments);
        return payload;
    }

    /**
     * Replays segments from position onward and returns the offset just after the last inserted
     * character, or position itself when nothing was inserted. Type strings must match those set
     * by buildTextSegment and buildCoordinateSegment; any type other than "coordinate" is treated
     * as text.
     */
    public static int insertClipboardSegments(EditText editText, int position,
            List<CommunityCoordinateClipboardHelper.ClipboardSegment> segments) {
        if (editText.getText() == null || segments == null || segments.isEmpty()) {
            return position;
        }
        int insertPos = position;
        for (CommunityCoordinateClipboardHelper.ClipboardSegment segment : segments) {
            if (segment == null) {
                continue;
            }
            if ("coordinate".equals(segment.getType())) {
                if (segment.getCoordinateSpan() != null
                        && insertCoordinateSpanAt(editText, insertPos, segment.getCoordinateSpan())) {
                    // insertCoordinateSpanAt leaves the cursor after the new span, which becomes
                    // the next insert point; a rejected coordinate is dropped and the position
                    // stays where it was.
                    insertPos = editText.getSelectionStart();
                    if (insertPos < 0) {
                        insertPos = editText.getText() != null ? editText.getText().length() : position;
                    }
                }
                continue;
            }
            if (!TextUtils.isEmpty(segment.getText())) {
                int lengthBefore = editText.getText().length();
                // Plain text also passes the input filters, so the position advances by the actual
                // growth of the text, not by the segment's length.
                editText.getText().insert(insertPos, segment.getText());
                insertPos += editText.getText().length() - lengthBefore;
            }
        }
        return insertPos;
    }

    /**
     * Widens a selection so it never cuts through a coordinate. Selection 5 to 8 with a span at 3
     * to 7 becomes 3 to 8, and with a span at 6 to 10 becomes 5 to 10. The result is clamped into
     * the text length.
     */
    public static int[] expandSelectionToSpanBoundaries(EditText editText, int selectionStart, int selectionEnd) {
        if (editText.getText() == null) {
            return new int[]{selectionStart, selectionEnd};
        }
        CoordinateClickSpan[] spans = editText.getText().getSpans(selectionStart, selectionEnd, CoordinateClickSpan.class);
        if (spans == null) {
            return new int[]{selectionStart, selectionEnd};
        }
        int start = selectionStart;
        int end = selectionEnd;
        for (CoordinateClickSpan span : spans) {
            int spanStart = editText.getText().getSpanStart(span);
            int spanEnd = editText.getText().getSpanEnd(span);
            if (spanStart < start && spanEnd > selectionStart) {
                start = Math.min(start, spanStart);
            }
            if (spanEnd > end && spanStart < selectionEnd) {
                end = Math.max(end, spanEnd);
            }
        }
        // A second pass widens to the whole span whenever either endpoint lies strictly inside
        // one.
        for (CoordinateClickSpan span : spans) {
            int spanStart = editText.getText().getSpanStart(span);
            int spanEnd = editText.getText().getSpanEnd(span);
            if ((selectionStart > spanStart && selectionStart < spanEnd)
                    || (selectionEnd > spanStart && selectionEnd < spanEnd)) {
                start = Math.min(start, spanStart);
                end = Math.max(end, spanEnd);
            }
        }
        int docLength = editText.getText().length();
        return new int[]{Math.max(0, start), Math.min(docLength, end)};
    }

    /**
     * Takes TextWatcher-style arguments and acts only on a single-character deletion (before 1,
     * count 0). If the cursor now sits within or on the edge of a span that has lost a character,
     * the rest of that span is deleted so a coordinate is never left partly removed. Only the
     * first such span is handled.
     */
    public static boolean handleDeleteAroundSpan(EditText editText, int start, int before, int count) {
        if (before != 1 || count != 0 || editText.getText() == null) {
            return false;
        }
        // Read after the deletion, so for a backspace this is the offset where the removed
        // character was.
        int selectionStart = editText.getSelectionStart();
        CoordinateClickSpan[] spans = editText.getText().getSpans(0, editText.getText().length(),
                CoordinateClickSpan.class);
        for (CoordinateClickSpan span : spans) {
            int spanStart = editText.getText().getSpanStart(span);
            int spanEnd = editText.getText().getSpanEnd(span);
            // The creation offsets go stale once text before the span changes, but their
            // difference is still the original length; a span whose current length equals it lost
            // nothing and is skipped. A span created at 4 to 10 that now runs 4 to 9 has lost one
            // character and is removed entirely.
            if (selectionStart > spanEnd || spanStart > selectionStart
                    || spanEnd - spanStart == span.getEnd() - span.getStart()) {
                continue;
            }
            editText.getText().delete(spanStart, spanEnd);
            // The cursor is placed where the removed span began.
            editText.setSelection(spanStart);
            return true;
        }
        return false;
    }

    /**
     * Moves the cursor to the end of the first span that strictly contains position; a position on
     * either boundary is left as it is.
     */
    public static void adjustCursorOutsideSpan(EditText editText, int position) {
        if (editText.getText() == null) {
            return;
        }
        CoordinateClickSpan[] spans = editText.getText().getSpans(position, position, CoordinateClickSpan.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        for (CoordinateClickSpan span : spans) {
            int spanStart = editText.getText().getSpanStart(span);
            int spanEnd = editText.getText().getSpanEnd(span);
            if (position > spanStart && position < spanEnd) {
                editText.setSelection(spanEnd);
                return;
            }
        }
    }

    /**
     * True only when dstart lies strictly between a span's start and end; an offset equal to
     * either boundary returns false.
     */
    public static boolean isInsertionInsideCoordinateSpan(Spanned dest, int dstart) {
        CoordinateClickSpan[] spans = dest.getSpans(dstart, dstart, CoordinateClickSpan.class);
        if (spans == null || spans.length == 0) {
            return false;
        }
        for (CoordinateClickSpan span : spans) {
            int spanStart = dest.getSpanStart(span);
            int spanEnd = dest.getSpanEnd(span);
            if (dstart > spanStart && dstart < spanEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the LanguageManager translation of the content key, else the template value, then fills
     * each "{i}" with the i-th replace word. Template "X:{0} Y:{1}" with words "12" and "34" gives
     * "X:12 Y:34". Returns an empty string when neither source yields text.
     */
    public static String resolveDisplayText(CommunityCoordinateSpanBean coordinateSpanBean) {
        if (coordinateSpanBean == null) {
            return "";
        }
        // Prefer language content for display; fallback to template when content is absent.
        String displayText;
        if (!TextUtils.isEmpty(coordinateSpanBean.getContent())) {
            displayText = LanguageManager.getLangKey(coordinateSpanBean.getContent());
        } else {
            displayText = null;
        }
        if (TextUtils.isEmpty(displayText)) {
            displayText = coordinateSpanBean.getTemplateValue();
        }
        if (TextUtils.isEmpty(displayText)) {
            return "";
        }
        List<CommunityReplaceWordBean> replaceWords = coordinateSpanBean.getReplaceWords();
        if (replaceWords == null || replaceWords.isEmpty()) {
            return displayText;
        }
        for (int i = 0; i < replaceWords.size(); i++) {
            CommunityReplaceWordBean replaceWord = replaceWords.get(i);
            // A null word still replaces its placeholder, with an empty string, keeping later
            // indexes aligned with list positions.
            String value = replaceWord != null ? resolveWordContent(replaceWord) : "";
            // String.replace is literal and replaces every occurrence; a value that itself
            // contains "{j}" with j greater than i is replaced again on a later pass.
            displayText = displayText.replace("{" + i + "}", value);
        }
        return displayText;
    }

    /**
     * Same as the three-argument form, with no click context attached to the spans.
     */
    public static CharSequence buildDisplayContentWithCoordinateSpans(String contentWithPlaceholders,
            List<CommunityCoordinateSpanBean> coordinateSpans) {
        return buildDisplayContentWithCoordinateSpans(contentWithPlaceholders, coordinateSpans, null);
    }

    /**
     * Builds text for showing a message. Unlike restoreContentWithCoordinateSpans it adds no
     * trailing space, uses the list's bean directly, and attaches a CoordinateClickSpan only when
     * getCanClick returns 1; the color span is applied either way. Empty input yields "" and a
     * null or empty span list returns the input as it is.
     */
    public static CharSequence buildDisplayContentWithCoordinateSpans(String contentWithPlaceholders,
            List<CommunityCoordinateSpanBean> coordinateSpans, CommunityClickExtraHolder clickExtraHolder) {
        if (TextUtils.isEmpty(contentWithPlaceholders)) {
            return "";
        }
        if (coordinateSpans == null || coordinateSpans.isEmpty()) {
            return contentWithPlaceholders;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = CommunityCoordinateSpanManager.PLACEHOLDER_PATTERN.matcher(contentWithPlaceholders);
        int lastEnd = 0;
        while (matcher.find()) {
            builder.append(contentWithPlaceholders, lastEnd, matcher.start());
            // An unparsable or overflowing index becomes -1, which the list-position fallback
            // rejects, so the placeholder stays as text unless some bean stores index -1.
            CommunityCoordinateSpanBean coordinateSpan = findCoordinateSpanByIndex(coordinateSpans,
                    parsePlaceholderIndex(matcher.group(1)));
            if (coordinateSpan == null) {
                builder.append(matcher.group());
                lastEnd = matcher.end();
                continue;
            }
            String displayText = resolveDisplayText(coordinateSpan);
            if (TextUtils.isEmpty(displayText)) {
                builder.append(matcher.group());
                lastEnd = matcher.end();
                continue;
            }
            int spanStart = builder.length();
            builder.append(displayText);
            int spanEnd = builder.length();
            int colorInt = parseColor(coordinateSpan.getDisplayColor(), CommunityCoordinateSpanManager.DEFAULT_COORDINATE_COLOR);
            if (coordinateSpan.getCanClick() == 1/*1为可点击*/) {
                CoordinateClickSpan clickableSpan = new CoordinateClickSpan(colorInt, coordinateSpan, clickExtraHolder,
                        spanStart, spanEnd);
                builder.setSpan(clickableSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.setSpan(new ForegroundColorSpan(colorInt), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastEnd = matcher.end();
        }
        builder.append(contentWithPlaceholders.substring(lastEnd));
        return builder;
    }

    /**
     * True for any Spanned holding at least one CoordinateClickSpan; within this class such spans
     * are attached by applyCoordinateSpan, and by the display builder only for clickable
     * coordinates.
     */
    public static boolean hasClickableCoordinateSpan(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return false;
        }
        Spanned spannedText = (Spanned) text;
        CoordinateClickSpan[] clickSpans = spannedText.getSpans(0, spannedText.length(), CoordinateClickSpan.class);
        return clickSpans != null && clickSpans.length > 0;
    }

    /**
     * Prefers a bean whose stored index equals the placeholder number, then falls back to list
     * position. For placeholder 1 with beans indexed 5 and 7, no index matches and the bean at
     * position 1, indexed 7, is returned. The fallback returns null when that list entry is null.
     */
    private static CommunityCoordinateSpanBean findCoordinateSpanByIndex(List<CommunityCoordinateSpanBean> coordinateSpans,
            int placeholderIndex) {
        for (CommunityCoordinateSpanBean coordinateSpan : coordinateSpans) {
            if (coordinateSpan == null) {
                continue;
            }
            if (coordinateSpan.getPlaceholderIndex() == placeholderIndex) {
                return coordinateSpan;
            }
        }
        // Fall back to the position in the list.
        if (placeholderIndex >= 0 && placeholderIndex < coordinateSpans.size()) {
            return coordinateSpans.get(placeholderIndex);
        }
        return null;
    }

    /**
     * Sorts spans by start offset so callers can walk the text left to right; the subtraction
     * cannot overflow because offsets are never negative.
     */
    private static CoordinateClickSpan[] getSortedCoordinateSpans(Spanned spanned, int selectionStart, int selectionEnd) {
        CoordinateClickSpan[] spans = spanned.getSpans(selectionStart, selectionEnd, CoordinateClickSpan.class);
        if (spans == null || spans.length == 0) {
            return new CoordinateClickSpan[0];
        }
        Arrays.sort(spans, new Comparator<CoordinateClickSpan>() {
            @Override
            public int compare(CoordinateClickSpan first, CoordinateClickSpan second) {
                return spanned.getSpanStart(first) - spanned.getSpanStart(second);
            }
        });
        return spans;
    }

    /**
     * Delegates to CommunityInputEditText's own limit; a zero or negative length never counts as
     * exceeding.
     */
    private static boolean wouldExceedMaxLength(EditText editText, int insertLength) {
        if (insertLength <= 0) {
            return false;
        }
        if (editText instanceof CommunityInputEditText) {
            return ((CommunityInputEditText) editText).wouldExceedMaxLength(insertLength);
        }
        return false;
    }

    /**
     * Attaches a click span with no click context and a color span over the same range.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed exactly at either edge outside the coordinate.
     */
    private static void applyCoordinateSpan(Editable editable, int start, int end, CommunityCoordinateSpanBean coordinateSpanBean) {
        int color = parseColor(coordinateSpanBean.getDisplayColor(), CommunityCoordinateSpanManager.DEFAULT_COORDINATE_COLOR);
        CoordinateClickSpan clickableSpan = new CoordinateClickSpan(color, coordinateSpanBean, null, start, end);
        editable.setSpan(clickableSpan, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.setSpan(new ForegroundColorSpan(color), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The "text" type is what insertClipboardSegments inserts as plain characters.
     */
    private static CommunityCoordinateClipboardHelper.ClipboardSegment buildTextSegment(String text) {
        CommunityCoordinateClipboardHelper.ClipboardSegment segment = new CommunityCoordinateClipboardHelper.ClipboardSegment();
        segment.setType("text");
        segment.setText(text);
        return segment;
    }

    private static CommunityCoordinateClipboardHelper.ClipboardSegment buildCoordinateSegment(
            CommunityCoordinateSpanBean spanBean) {
        CommunityCoordinateClipboardHelper.ClipboardSegment segment = new CommunityCoordinateClipboardHelper.ClipboardSegment();
        segment.setType("coordinate");
        // Stores the bean returned by cloneSpanBean rather than the span's own bean.
        segment.setCoordinateSpan(CommunityCoordinateSpanHelper.cloneSpanBean(spanBean));
        return segment;
    }

    /**
     * Content type 2 is looked up through LanguageManager, falling back to the raw content when no
     * translation exists; every other type is used verbatim. Null or empty content gives an empty
     * string.
     */
    private static String resolveWordContent(CommunityReplaceWordBean replaceWordBean) {
        if (replaceWordBean == null || TextUtils.isEmpty(replaceWordBean.getContent())) {
            return "";
        }
        if (replaceWordBean.getContentType() == 2) {
            String wordTrans = LanguageManager.getLangKey(replaceWordBean.getContent());
            return TextUtils.isEmpty(wordTrans) ? replaceWordBean.getContent() : wordTrans;
        }
        return replaceWordBean.getContent();
    }

    /**
     * Tries the bean's color, then the default string, then the color resource. Color.parseColor
     * throws IllegalArgumentException for unknown formats, and only a bad non-empty bean color is
     * logged.
     */
    private static int parseColor(String color, String defaultColor) {
        try {
            if (!TextUtils.isEmpty(color)) {
                return Color.parseColor(color);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "parseColor err: " + color, e);
        }
        try {
            return Color.parseColor(defaultColor);
        } catch (Exception ignored) {
            return  ContextUtil.getAppContext().getResources().getColor(R.color.ecg_chatui_share_coordinate_color);
        }
    }

    /**
     * Returns -1 for empty text or any parse failure, including a digit run too long for an int.
     */
    private static int parsePlaceholderIndex(String placeholderText) {
        if (TextUtils.isEmpty(placeholderText)) {
            return -1;
        }
        try {
            return Integer.parseInt(placeholderText);
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Passes the holder straight to CommunityClickExtraHelper; spans created by
     * applyCoordinateSpan carry a null holder.
     */
    public static ECKClickExtraInfo buildClickExtraInfo(
            CommunityClickExtraHolder clickExtraHolder) {
        return CommunityClickExtraHelper.buildClickExtraInfo(clickExtraHolder);
    }

    /**
     * Carries the bean and click context for one coordinate and records the offsets it was created
     * at; handleDeleteAroundSpan compares those with its current extent to detect a partial
     * deletion.
     */
    public static final class CoordinateClickSpan extends ClickableSpan {
        private final int color;
        private final CommunityCoordinateSpanBean coordinateSpanBean;
        private final CommunityClickExtraHolder clickExtraHolder;
        /**
         * Creation-time offsets that are not updated when the text changes, so afterwards only end
         * minus start is meaningful.
         */
        private final int start;
        private final int end;

        public CoordinateClickSpan(int color, CommunityCoordinateSpanBean coordinateSpanBean,
                                   CommunityClickExtraHolder clickExtraHolder, int start, int end) {
            this.color = color;
            this.coordinateSpanBean = coordinateSpanBean;
            this.clickExtraHolder = clickExtraHolder;
            this.start = start;
            this.end = end;
        }

        public CommunityCoordinateSpanBean getCoordinateSpanBean() {
            return coordinateSpanBean;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        @Override
        public void onClick(View widget) {
            // A span with no bean or an empty click parameter does nothing on click, not even the
            // dialog and frame handling below.
            if (coordinateSpanBean == null || TextUtils.isEmpty(coordinateSpanBean.getClickParam())) {
                return;
            }
            AllianceCommunityHistoryFragment.dismissHistoryDialogByAnchorView(widget);
            // With the half-screen option on, the chat frame is hidden only in full-screen mode;
            // with it off, the frame is hidden before every forwarded click.
            if (SwitchManager.get().isHalfScreenOpEnable()) {
                if (ChatFragmentManager.get().isFullScreen()) {
                    ChatFragmentManager.get().hideChatFrameLayout();
                }
            } else {
                ChatFragmentManager.get().hideChatFrameLayout();
            }
            UnityManager.get().getAPI().specialMessageClick(coordinateSpanBean.getClickParam(),
                    CommunityCoordinateSpanManager.buildClickExtraInfo(clickExtraHolder));
        }

        /**
         * Sets the span's color and removes the underline ClickableSpan draws by default.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
