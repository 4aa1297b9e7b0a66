/*
 * Turns a chat message's app extra data into styled, clickable Android text: a title, and a body
 * built from either the original or the translated text. The body goes through a fixed pipeline:
 * at-mention replacement, a base color, numbered placeholders ({0}, {1}, …) replaced by text or
 * inline icons, literal special-word highlighting, then an optional click over the whole text.
 * Every click span is a MessageClickableSpan, which may check share-card expiry, hides the chat
 * frame in some modes, and forwards the click content plus channel or reply data to the Unity API.
 * The title is built once and cached; the body is rebuilt on every call. bindInlineIconSpans links
 * icon spans to the TextView that displays them.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.SDKParams;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.ReplaceWord;
import com.dalrolio.ecg.chat.core.model.extra.SDKParamsReplyMessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.SpecialWord;
import com.dalrolio.ecg.chat.core.model.extra.TitleInfo;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageExtraSpan {

    private static final String TAG = "MessageExtraSpan";
    /**
     * Cached title; stays null until getTitle succeeds once. The empty span returned when there is
     * no title info is cached too. An exception leaves it null, so the next call tries again.
     */
    private Spannable titleSpan;
    private MessageInfo message;

    public MessageExtraSpan(MessageInfo message) {
        this.message = message;
    }

    /**
     * Returns the extra object unchanged, which may be null; callers must check before reading
     * title, content or end-time info.
     */
    public MessageInfoExtra getMessageExtra() {
        return message.getAppExtra();
    }

    /**
     * Resolves the title text by its content type, then colors the full text with the title color
     * and no background. A missing message, extra or title info, or empty resolved text, yields an
     * empty span rather than null.
     */
    private Spannable getTitleSpan() {
        if (message != null && message.getAppExtra() != null && message.getAppExtra().getTitleInfo() != null) {
            TitleInfo titleInfo = message.getAppExtra().getTitleInfo();
            String content = getContentByType(titleInfo.getContent(), titleInfo.getContentType());
            if (TextUtils.isEmpty(content)) {
                return new SpannableString("");
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            // Goes through setSpan, so a malformed title color is logged in debug and otherwise
            // ignored; the title still appears, uncolored.
            setSpan(ssb, 0, content.length(), titleInfo.getTextColor(), null);
            return ssb;
        } else {
            return new SpannableString("");
        }
    }

    /**
     * Any exception from building the title is logged and turned into an empty span, so the UI
     * never receives null.
     */
    public Spannable getTitle() {
        try {
            if (titleSpan == null) {
                titleSpan = getTitleSpan();
            }
            return titleSpan;
        } catch (Exception e) {
            SDKLog.e(TAG, "getTitle err:", e);
            return new SpannableString("");
        }
    }

    public Spannable getContent() {
        return getContent(false);
    }

    public Spannable getTranslateContent() {
        return getContent(true);
    }

    /**
     * The flag only picks the source text: the translated message or the original. Both use the
     * content info's type, or type 1 (raw text) when no content info exists.
     */
    private Spannable getContent(boolean isTranslate) {
        try {
            if (message == null || message.getAppExtra() == null) {
                return new SpannableString("");
            }
            ContentInfo contentInfo = message.getAppExtra().getContentInfo();
            String content;
            if (isTranslate) {
                content = getContentByType(message.getTranslatedMessage(), contentInfo == null ? 1 : contentInfo.getContentType());
            } else {
                content = getContentByType(message.getContent(), contentInfo == null ? 1 : contentInfo.getContentType());
            }
            if (TextUtils.isEmpty(content)) {
                return new SpannableString("");
            }
            // Mentions are handled first, on the resolved text, passing whether the message is not
            // the user's own; all later steps add spans to this builder.
            SpannableStringBuilder ssb = FriendAtManager.get().replaceAtMessage(content, message.getAppExtra(), !MessageInfoHelper.isSelfMessage(message), FriendAtManager.TYPE_SPAN_MESSAGE_CONTENT);
            // Without content info, only mention handling applies: no color, placeholders or
            // click.
            if (contentInfo == null) {
                return ssb;
            }
            // Mixed system tips always get a foreground color, black when none is given, and never
            // a background. Other messages use the game colors only when the switch allows it, and
            // plain black otherwise.
            if (message.getShowType() == MessageShowType.MIXED_SYSTEM_TIP) {
                String foregroundColor = contentInfo.getTextColor();
                if (TextUtils.isEmpty(foregroundColor)) {
                    foregroundColor = "#000000";
                }
                buildTextAndBackgroundColorSpan(ssb, 0, content.length(), foregroundColor, null);
            } else {
                if (SwitchManager.get().isGameMessageTextColorEnable()) {
                    buildTextAndBackgroundColorSpan(ssb, 0, content.length(), contentInfo.getTextColor(), contentInfo.getBackgroundColor());
                } else {
                    buildTextAndBackgroundColorSpan(ssb, 0, content.length(), "#000000", null);
                }
            }
            // Order matters. Placeholder replacement changes the text length, so special words are
            // searched in the already-replaced text, and the whole-text click uses ssb.length(),
            // which covers the final text.
            int fromServerId = message.getAppExtra().getFromServerId();
            // 1、替换
            buildReplaceWordSpan(ssb, contentInfo.getReplaceWords(), fromServerId);
            // 2、特殊词
            buildSpecialWordSpan(ssb, contentInfo.getSpecialWords(), fromServerId);
            // 3、内容的全文点击
            if (contentInfo.canClick()) {
                buildClickSpan(ssb, 0, ssb.length(), contentInfo.getClickParam(), fromServerId, false);
            }
            return ssb;
        } catch (Exception e) {
            SDKLog.e(TAG, "getContent err:", e);
            return new SpannableString("");
        }
    }

   
    public EndTimeInfo getEndTimeInfo() {
        return message.getAppExtra() == null ? null : message.getAppExtra().getEndTimeInfo();
    }

    /**
     * Parse failures never escape. Any exception from the background color is caught, but only
     * IllegalArgumentException from the foreground color. Both are logged only when debug logging
     * is on.
     */
    private void setSpan(SpannableStringBuilder ssb, int start, int end, String foreColor, String backColor) {
        if (!TextUtils.isEmpty(backColor)) {
            try {
                int color = Color.parseColor(backColor);
                ssb.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "setBackgroundColorSpan err:", e);
                }
            }
        }
        if (!TextUtils.isEmpty(foreColor)) {
            try {
                int color = Color.parseColor(foreColor);
                ssb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "setForegroundColorSpan err:", e);
                }
            }
        }
    }

    /**
     * Placeholder numbers come from list positions: the word at index 2 replaces every "{2}". The
     * text is read again for each word because earlier replacements have shifted it.
     */
    private void buildReplaceWordSpan(SpannableStringBuilder ssb, List<ReplaceWord> words, int fromServerId) {
        if (words == null || words.isEmpty()) {
            return;
        }
        for (int i = 0; i < words.size(); i++) {
            ReplaceWord word = words.get(i);
            if (word == null) continue;
            String showContent = ssb.toString();
            // A literal token; findAllRegexRange quotes it, so the braces are not read as a regex
            // quantifier.
            String regex = "{" + i + "}";//占位符
            List<Range> range = findAllRegexRange(showContent, regex);

            // 4=内联图标
            if (word.getContentType() == 4) {
                buildInlineIconReplaceSpan(ssb, word, range, regex, fromServerId);
                continue;
            }

            String replaceContent = getContentByType(word.getContent(), word.getContentType());

            // gap is how far later matches have moved. Example: "{0} and {0}" with replacement
            // "Alice" (5 chars vs 3). The first match 0–3 becomes 0–5 and gap becomes 2, so the
            // second match at 8–11 is replaced at 10–13.
            int gap = 0;
            // Underlines apply only to replacements in mixed system tips whose word asks for one.
            boolean hasUnderLine = message != null
                && message.getShowType() == MessageShowType.MIXED_SYSTEM_TIP
                && word.showUnderline();

            for (Range r : range) {
                int start = r.start + gap;
                int end = r.end + gap;
                ssb.replace(r.start + gap, r.end + gap, replaceContent);
                gap += replaceContent.length() - regex.length();
                // end is recomputed from the replacement length, so the spans cover the inserted
                // text and not the old placeholder width.
                end = start + replaceContent.length();
                // (1)、替换的文本和背景颜色
                buildTextAndBackgroundColorSpan(ssb, start, end, word.getTextColor(), word.getBackgroundColor());
                // (2)、下划线
                if (hasUnderLine) {
                    ssb.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // (3)、替换后的点击事件
                if (word.canClick()) {
                    // Passing hasUnderLine stops the click span from removing the underline added
                    // just above.
                    buildClickSpan(ssb, start, end, word.getClickParam(), fromServerId, hasUnderLine);
                }
            }
        }
    }

    /**
     * Each placeholder becomes a single no-break space that carries an icon span. gap shrinks by
     * regex.length() - 1 per match, e.g. by 2 for "{1}". With no image name or no context from
     * either manager, the method returns early and the placeholders stay as text.
     */
    private void buildInlineIconReplaceSpan(SpannableStringBuilder ssb, ReplaceWord word, List<Range> ranges, String regex, int fromServerId) {
        if (ranges == null || ranges.isEmpty() || TextUtils.isEmpty(word.getImageName())) {
            return;
        }
        Context context = ChatUIManager.get().getContext();
        if (context == null) {
            context = ChatCommonManager.getInstance().getContext();
        }
        if (context == null) {
            return;
        }
        int gap = 0;
        for (Range r : ranges) {
            int start = r.start + gap;
            // 占位符替换为一个不换行空格，图标绘制在其上
            ssb.replace(r.start + gap, r.end + gap, "\u00a0");
            gap += 1 - regex.length();
            int end = start + 1;
            InlineIconSpan span = new InlineIconSpan(context, word.getImageName(), word.getImageSize());
            // The icon span is given the builder it lives in; bindInlineIconSpans later links it
            // again to the displayed text and its view.
            span.attachToText(ssb);
            ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (word.canClick()) {
                buildClickSpan(ssb, start, end, word.getClickParam(), fromServerId, false);
            }
        }
    }

    /**
     * Static, so callers can pass any spannable they show. It attaches every InlineIconSpan found
     * over the full length to that spannable and the view; null inputs or no icon spans do
     * nothing.
     */
    public static void bindInlineIconSpans(TextView view, Spannable spannable) {
        if (view == null || spannable == null) {
            return;
        }
        InlineIconSpan[] spans = spannable.getSpans(0, spannable.length(), InlineIconSpan.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        for (InlineIconSpan span : spans) {
            if (span == null) {
                continue;
            }
            span.attachToText(spannable);
            span.attachToView(view);
        }
    }


    /**
     * Highlights every literal occurrence of each special word. The text is read once before the
     * loop, and that stays valid because this method only adds spans and never edits text.
     */
    private void buildSpecialWordSpan(SpannableStringBuilder ssb, List<SpecialWord> words, int fromServerId) {
        if (words == null || words.isEmpty()) {
            return;
        }
        String content = ssb.toString();
        for (SpecialWord word : words) {
            if (word == null) continue;
            String specialContent = getContentByType(word.getContent(), word.getContentType());
            List<Range> range = findAllRegexRange(content, specialContent);

            for (Range r : range) {
                // (1)、背景颜色和文本
                buildTextAndBackgroundColorSpan(ssb, r.start, r.end, word.getTextColor(), word.getBackgroundColor());

                // (2)、点击事件
                if (word.canClick()) {
                    buildClickSpan(ssb, r.start, r.end, word.getClickParam(), fromServerId, false);
                }
            }
        }
    }

    /**
     * Unlike setSpan, a malformed background color is not caught here. It propagates to
     * getContent's catch, which then returns an empty span. A bad foreground color is only logged.
     */
    private void buildTextAndBackgroundColorSpan(SpannableStringBuilder ssb, int start, int end, String foreColor, String backColor) {
        if (!TextUtils.isEmpty(backColor)) {
            int color = Color.parseColor(backColor);
            ssb.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (!TextUtils.isEmpty(foreColor)) {
            try {
                int textColor = Color.parseColor(foreColor);
                ssb.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                SDKLog.e(TAG, "" + e.getMessage());
            }
        }
    }

    // 点击事件，传递就是内容和渠道id
    private void buildClickSpan(SpannableStringBuilder ssb, int start, int end, String clickContent, int fromServerId, boolean keepUnderline) {
        // No click span is added when the click content is empty; the click span also carries the
        // message, for expiry and reply handling on click.
        if (TextUtils.isEmpty(clickContent)) {
            return;
        }
        ClickableSpan span = new MessageClickableSpan(clickContent, fromServerId, message, keepUnderline);
        ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * 找所有范围
     *
     * @param text  文本
     * @param regex 要查找的字面文本
     * @return 所有范围
     */
    private static List<Range> findAllRegexRange(final String text, final String regex) {
        // Matches are literal and non-overlapping, found left to right as half-open ranges. Empty
        // or null text gives an empty list.
        List<Range> ranges = new ArrayList<>();
        if(TextUtils.isEmpty(text)){
            return ranges;
        }
        final Pattern p = Pattern.compile(Pattern.quote(regex));
        final Matcher m = p.matcher(text);

        while (m.find()) {
            Range r = new Range(m.start(), m.end());
            ranges.add(r);
        }
        return ranges;
    }

    /**
     * Unknown types fall back to the raw text. Empty or null content is returned as is, so a null
     * input still yields null.
     */
    public static String getContentByType(String content, int type) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        // 1=content
        if (type == 1) {
            return content;
        }
        // 2=word key
        if (type == 2) {
            return LanguageManager.getLangKey(content);
        }
        // 3=dialog key
        if (type == 3) {
            return LanguageManager.getInstance().getDialogFromGameXml(content);
        }
        return content;
    }

    /**
     * 点击事件
     */
    static class MessageClickableSpan extends ClickableSpan {
        private String content;
        private int fromServerId;
        private MessageInfo messageInfo;
        /**
         * True when an UnderlineSpan was set on the same range and must stay visible.
         */
        private final boolean keepUnderline;

        public MessageClickableSpan(String content, int serverId, MessageInfo messageInfo, boolean keepUnderline) {
            this.content = content;
            this.fromServerId = serverId;
            this.messageInfo = messageInfo;
            this.keepUnderline = keepUnderline;
        }

        /**
         * super is not called, so the default link color and underline of ClickableSpan are never
         * applied. The underline is turned off unless it should be kept, and the text keeps the
         * colors from the other spans.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            if (!keepUnderline) {
                ds.setUnderlineText(false);
            }
        }

        /**
         * Flow: when share cards are enabled, report the click and possibly stop on an expired
         * card; then hide the chat frame as the screen mode requires; build the extra info;
         * forward everything to Unity.
         */
        @Override
        public void onClick(View widget) {
            if (TextUtils.isEmpty(content)) {
                return;
            }

            // 展示分享卡片并点击，事件上报。
            if (SwitchManager.get().isGameShareCardEnable()){
                // 分享消息是否过期
                boolean isShareCardExpired = false;
                if (messageInfo.getAppExtra() != null) {
                    // 分享消息的结束时间。
                    EndTimeInfo gameEndTimeInfo = messageInfo.getAppExtra().getEndTimeInfo();
                    // 当前游戏时间，单位秒。
                    long currentGameServerTimeS = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
                    if (gameEndTimeInfo != null) {
                        if (gameEndTimeInfo.getEndTime() < currentGameServerTimeS) {
                            isShareCardExpired = true;
                        }
                    }
                }

                // 过期后不折叠的分享消息类型
                List<Integer> notFoldGameTypes = ChatApiManager.getInstance().getConfigManager().getConfig().getGameShareMessageExpiredNotFold();
                // Expired share messages fold by default; only game types listed in the config's
                // not-fold list turn this off.
                boolean isFoldExpiredShareMessage = true;

                if (messageInfo != null){
                    int gameType = messageInfo.getGameType();
                    if (notFoldGameTypes != null && notFoldGameTypes.size() > 0){
                        for (int notFoldType: notFoldGameTypes) {
                            if (gameType == notFoldType){
                                isFoldExpiredShareMessage = false;
                                break;
                            }
                        }
                    }

                    // 分享卡片点击事件上报
                    ChatDotManager.gameShareClickDot(messageInfo,
                            messageInfo.getChannelId(),
                            messageInfo.getChannelType(),
                            messageInfo != null ? messageInfo.getGameType() : 0,
                            isShareCardExpired);

                    // 过期的分享消息，不折叠且显示，toast提示
                    if (!isFoldExpiredShareMessage && isShareCardExpired){
                        // toast过期提示后返回。
                        EndTimeInfo endTimeInfo = messageInfo.getAppExtra() == null ? null : messageInfo.getAppExtra().getEndTimeInfo();
                        if (endTimeInfo != null) {
                            String expiredTip = getContentByType(endTimeInfo.getExpiredTip(),
                                    endTimeInfo.getExpiredTipType());
                            ToastUtil.showShortToastCenter(expiredTip);
                        }
                        // Only an expired card of a not-fold type stops here, after the toast. All
                        // other cases, expired or not, go on to the Unity callback.
                        return;
                    }
                }
            }

            // In half-screen mode the chat frame is hidden only when it is full screen; otherwise
            // it is always hidden before forwarding.
            if (SwitchManager.get().isHalfScreenEnable()) {
                if (ChatFragmentManager.get().isFullScreen()) {
                    ChatFragmentManager.get().hideChatFrameLayout();
                }
            } else {
                ChatFragmentManager.get().hideChatFrameLayout();
            }
            ECKClickExtraInfo extraInfo = new ECKClickExtraInfo();
            extraInfo.setFromServerId(fromServerId);

            // Channel id and type are added only when this switch is on; the reply branch below
            // sets them again.
            if (SwitchManager.get().isShareCallBackWithChannelInfoEnable() && messageInfo != null){
                extraInfo.setChannelId(messageInfo.getChannelId());
                extraInfo.setChannelType(messageInfo.getChannelType().value());
            }

            // 12=回复消息
            if (SwitchManager.get().isGameReplyMessageEnable() && messageInfo != null && messageInfo.getGameType() == 12){
                // For reply messages (game type 12), the extra info carries the channel plus SDK
                // params of type 12, whose data is built from this message by
                // createRepliedMessageInfo.
                extraInfo.setChannelId(messageInfo.getChannelId());
                extraInfo.setChannelType(messageInfo.getChannelType().value());
                SDKParams sdkParams = new SDKParams();
                sdkParams.setType(12);
                SDKParamsReplyMessageInfo replyMessageInfo = new SDKParamsReplyMessageInfo();

                replyMessageInfo.setReplyMessageInfo(MessageInfoHelper.createRepliedMessageInfo(messageInfo));
                sdkParams.setData(replyMessageInfo);
                extraInfo.setSdkParams(sdkParams);
            }

            // Every click that gets this far forwards the same click content string that was set
            // on the span, along with the extra info.
            UnityManager.get().getAPI().specialMessageClick(content, extraInfo);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + content);
            }
        }
    }

    /**
     * Half-open range of character indices, in the text that was searched.
     */
    static final class Range {
        public final int start;
        public final int end;

        /**
         * @param start 开始索引（包括）
         * @param end   结束索引（不包括）
         */
        public Range(final int start, final int end) {
            this.start = start;
            this.end = end;
        }
    }
}
