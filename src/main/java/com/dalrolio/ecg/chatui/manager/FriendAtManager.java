/*
 * Manages @-mention spans in chat text, the singleton that get() returns. In the input box it
 * inserts "@name " at the cursor and wraps it in an AtFriendClickSpan (addAtSpan, addAtSpanNew).
 * wrapMessage turns each span's text back into the "[@]" placeholder before sending.
 * replaceAtMessage and addMessageRecallAtSpan fill placeholders in order, the first remaining
 * "[@]" with the first at-user and so on, then attach spans at the recorded ranges. Switches read
 * from SwitchManager pick the naming path: AtUserNameHelper, the user cache in UserManager, or the
 * name carried in the at-user object.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import skin.support.utils.ContextUtil;

public class FriendAtManager {
    private static final String TAG = "FriendAtManager";

    /**
     * Holder idiom: the JVM initializes Instance only on the first call, so the single instance is
     * created lazily and exactly once.
     */
    public static FriendAtManager get() {
        return FriendAtManager.Instance.instance;
    }

    private static class Instance {
        public static final FriendAtManager instance = new FriendAtManager();
    }

    public static final int TYPE_AT_FRIEND_LONG_CLICK = 1;
    public static final int TYPE_AT_FRIEND_CHOICE_MEMBER = 2;

    /**
     * Span styles; getAtColor and AtFriendClickSpan.updateDrawState branch on them to pick colour
     * and boldness.
     */
    public static final int TYPE_SPAN_MESSAGE_CONTENT = 3;
    public static final int TYPE_SPAN_MESSAGE_FLOAT = 4;
    public static final int TYPE_SPAN_MESSAGE_CONVERSATION = 5;
    public static final int TYPE_SPAN_INPUTVIEW = 6;
    public static final int TYPE_AT_FRIEND_EDIT_AGAIN = 7;

    public static final String AT_STR = "@";

    // 占位符
    public static final String AT_REPLACEMENT = "[@]";
    /**
     * Regex for the literal "[@]", brackets escaped; used with replaceFirst so each at-user
     * consumes exactly one placeholder.
     */
    public static final String AT_REPLACEMENT_REGEX = "\\[(@)\\]";

    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";

    /**
     * 给选择@的好友添加点击span
     * @param mInputEditText 输入框
     * @param userName 用户名称
     * @param userId 用户id
     * @param type 是选择@还是当前是编辑状态
     */
    public void addAtSpan(EditText mInputEditText, String userName, String userId, int type) {
        // Builds the inserted text: with long-click and name "Ann" it is "@Ann " (5 chars),
        // otherwise "Ann " (4 chars); the trailing space ends the mention.
        StringBuilder sb = new StringBuilder();
        if (type == TYPE_AT_FRIEND_LONG_CLICK) {
            sb.append(AT_STR).append(userName).append(" ");
        } else {
            sb.append(userName).append(" ");
        }

        // Pushes the cursor out of any existing mention, to its end, so the new text never lands
        // inside another span before selectionStart is read.
        if (SwitchManager.get().isAndroidAtOptEnable()) {
            // 处理@开始位置
            calculateAtStartPosition(mInputEditText);
        }
        // 获取输入框光标位置
        int selectionStart = mInputEditText.getSelectionStart();
        // 获取输入框文字
        Editable editText = mInputEditText.getText();
        // Inserting at the cursor moves the Android selection past the new text, which the
        // start/end maths below relies on.
        editText.insert(selectionStart, sb.toString()); // 光标位置插入字符串
        // Copies the edited text, existing spans included, so the new span can be added and the
        // whole thing set back in one step.
        SpannableString sps = new SpannableString(mInputEditText.getText());
        int start;
        if (type == TYPE_AT_FRIEND_LONG_CLICK) {
            if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan getSelectionEnd(): " + mInputEditText.getSelectionEnd());
            // Example: "hi " with cursor 3, long-click "Ann": after insert the cursor is 8, so
            // start = 8 - 5 = 3 and the span covers "@Ann ".
            start = mInputEditText.getSelectionEnd() - sb.toString().length();
        } else {
            // Example: "hi @" with cursor 4 inserting "Ann ": cursor becomes 8, start = 8 - 4 - 1
            // = 3, so the span also covers the '@' that was already typed.
            start = mInputEditText.getSelectionEnd() - sb.toString().length()-1;
        }
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan getSelectionEnd()2: " + mInputEditText.getSelectionEnd());
        int end = mInputEditText.getSelectionEnd();
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan builder: " + sb.toString());
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan length: " + sb.toString().length());
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan start: " + start);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan end: " + end);
        // All input-box mentions use the receive-side @ colour regardless of message direction.
        int color = ContextUtil.getAppContext().getResources().getColor(R.color.ecg_message_receive_at_friend_color);
        // No at-user object here, so under the display-fix switch the at-all flag is inferred from
        // userId "-1".
        MessageAtUserInfo resolvedUserInfo = resolveAtSpanUserInfo(userId, userName, null);
        if (type == TYPE_AT_FRIEND_LONG_CLICK) {
            // Skips the span when the computed range is invalid, e.g. start goes negative because
            // the cursor did not move as expected; the text stays inserted.
            if (start >= 0 && end >= start) {
                makeSpan(sps, new AtFriendClickSpan(color, resolvedUserInfo, start, end, false, TYPE_SPAN_INPUTVIEW));
            }
        } else {
            // 添加特定位置文字点击事件
            if (start >= 0 && end >= start) {
                makeSpan(sps, new AtFriendClickSpan(color, resolvedUserInfo, start, end, false, TYPE_SPAN_INPUTVIEW));
            }
        }
        // setText replaces the whole content and resets the cursor, hence the explicit
        // setSelection right after.
        mInputEditText.setText(sps);
        mInputEditText.setSelection(end);
    }

    /**
     * 给选择@的好友添加点击span
     * @param mInputEditText 输入框
     * @param atUserInfo at对象
     * @param type 是选择@还是当前是编辑状态
     */
    public void addAtSpanNew(EditText mInputEditText, MessageAtUserInfo atUserInfo, int type) {
        // Same steps as addAtSpan, but the name and id come from the at-user object, and its
        // at-all flag is kept when the user info is resolved; a null object does nothing.
        if (atUserInfo == null) {
            return;
        }
        String userName = atUserInfo.getUserName();
        String userId = atUserInfo.getUserId();
        StringBuilder sb = new StringBuilder();
        if (type == TYPE_AT_FRIEND_LONG_CLICK) {
            sb.append(AT_STR).append(userName).append(" ");
        } else {
            sb.append(userName).append(" ");
        }
        if (SwitchManager.get().isAndroidAtOptEnable()) {
            // 处理@开始位置
            calculateAtStartPosition(mInputEditText);
        }
        // 获取输入框光标位置
        int selectionStart = mInputEditText.getSelectionStart();
        // 获取输入框文字
        Editable editText = mInputEditText.getText();
        editText.insert(selectionStart, sb.toString()); // 光标位置插入字符串
        SpannableString sps = new SpannableString(mInputEditText.getText());
        int start;
        if (type == TYPE_AT_FRIEND_LONG_CLICK) {
            if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan getSelectionEnd(): " + mInputEditText.getSelectionEnd());
            start = mInputEditText.getSelectionEnd() - sb.toString().length();
        } else {
            start = mInputEditText.getSelectionEnd() - sb.toString().length()-1;
        }
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan getSelectionEnd()2: " + mInputEditText.getSelectionEnd());
        int end = mInputEditText.getSelectionEnd();
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan builder: " + sb.toString());
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan length: " + sb.toString().length());
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan start: " + start);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "addAtSpan end: " + end);
        int color = ContextUtil.getAppContext().getResources().getColor(R.color.ecg_message_receive_at_friend_color);
        // 根据开关把传入的对象转换成 span 使用的用户信息
        MessageAtUserInfo resolvedUserInfo = resolveAtSpanUserInfo(userId, userName, atUserInfo);
        if (type == TYPE_AT_FRIEND_LONG_CLICK) {
            if (start >= 0 && end >= start) {
                makeSpan(sps, new AtFriendClickSpan(color, resolvedUserInfo, start, end, false, TYPE_SPAN_INPUTVIEW));
            }
        } else {
            // 添加特定位置文字点击事件
            if (start >= 0 && end >= start) {
                makeSpan(sps, new AtFriendClickSpan(color, resolvedUserInfo, start, end, false, TYPE_SPAN_INPUTVIEW));
            }
        }
        mInputEditText.setText(sps);
        mInputEditText.setSelection(end);
    }

    public void calculateAtStartPosition(EditText mInputEditText) {
        // Type 0 means "move to span end".
        calculateAtStartPosition(mInputEditText,0);
    }
    /**
     * If the cursor is strictly inside a mention span, moves it to the span start (type 1) or end
     * (any other type), stopping at the first match; a cursor on a boundary is left alone.
     * Example: span [3,8), cursor 5, type 0 -> cursor 8. Any exception is swallowed and the cursor
     * stays put.
     */
    public void calculateAtStartPosition(final EditText mInputEditText, int type) {
        if (mInputEditText != null) {
            try {
                //获取光标位置
                int selectionStart = mInputEditText.getSelectionStart();
                // 获取输入框文字
                Editable editText = mInputEditText.getEditableText();
                if (editText != null) {
                    // 获取已经加进去的特殊span
                    int length = mInputEditText.getText().length();
                    AtFriendClickSpan[] impSpans = editText.getSpans(0,length, AtFriendClickSpan.class);
                    if (impSpans != null) {
                        for (AtFriendClickSpan impSpan : impSpans) {
                            // 获取特殊文字开始的下标
                            int start = editText.getSpanStart(impSpan);
                            // 获取特殊文字结束的下标
                            int end = editText.getSpanEnd(impSpan);
                            // 如果光标位置大于特殊文字开始下标小于结束下标,即光标在特殊文字区域内
                            if (selectionStart > start && selectionStart < end) {
                                if (type == 1) {
                                    mInputEditText.setSelection(start);
                                } else {
                                    mInputEditText.setSelection(end);
                                }
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 消息回撤，有@功能编辑“重新编辑”
     * @param mInputEditText 输入框
     * @param atUserInfoList at对象
     */
    public void addMessageRecallAtSpan(EditText mInputEditText, List<MessageAtUserInfo> atUserInfoList) {
        // Re-edit of a recalled message: the input already holds text with "[@]" placeholders,
        // which are replaced one by one in list order. Example: "[@]hi [@]" with users A and Bob
        // gives "@A hi [@]", range [0,3), then "@A hi @Bob ", range [6,11). Each start is taken
        // before the replacement, so it is where the name begins in the growing text. Any
        // exception, e.g. a null list, leaves the input untouched.
        try {
            //只把[@]替换成"@userName"
            String currentText = mInputEditText.getText().toString();

            int atUserInfoListSize = atUserInfoList.size();

            final List<Range> atSpanRanges = new ArrayList<>();
            final List<MessageAtUserInfo> atSpanUserInfos = new ArrayList<>();

            for (int i = 0; i < atUserInfoListSize; i++) {
                MessageAtUserInfo atUserInfo = atUserInfoList.get(i);
                String atRegContent = AT_STR + atUserInfo.getUserName() + " "; // "@userName "
                int start = currentText.indexOf(AT_REPLACEMENT);
                // quoteReplacement keeps '$' or '\' in a user name from being read as group
                // references by replaceFirst.
                currentText = currentText.replaceFirst(AT_REPLACEMENT_REGEX, Matcher.quoteReplacement(atRegContent));
                // If no placeholder remains, start is -1 and the range is dropped by the check
                // below.
                int end = atRegContent.length() + start;

                Range range = new Range(start,end);
                atSpanRanges.add(range);
                atSpanUserInfos.add(atUserInfo);
            }

            // Spans are attached only after all replacements, so the recorded ranges refer to the
            // final text.
            SpannableString sps = new SpannableString(currentText);
            int color = ContextUtil.getAppContext().getResources().getColor(R.color.ecg_message_receive_at_friend_color);
            for (int i = 0; i < atSpanRanges.size(); i++) {
                MessageAtUserInfo atUserInfo = atSpanUserInfos.get(i);
                Range atSpanRange = atSpanRanges.get(i);
                // 添加特定位置文字点击事件
                int start = atSpanRange.getStart();
                int end = atSpanRange.getEnd();
                if(start >= 0 && end >= start) {
                    // The span stores the at-user object as given; it is not run through
                    // resolveAtSpanUserInfo.
                    makeSpan(sps, new AtFriendClickSpan(color, atUserInfo, start, end,false, TYPE_SPAN_INPUTVIEW));
                }
            }

            mInputEditText.setText(sps);
            // Cursor goes to the end of the rebuilt text.
            mInputEditText.setSelection(currentText.length());
        } catch (Exception e) {

        }
    }

    /**
     * 显示span
     * @param sps
     * @param myTextSpan
     */
    public void makeSpan(Spannable sps, AtFriendClickSpan myTextSpan){
        // Uses the range stored in the span itself; EXCLUSIVE_EXCLUSIVE keeps text typed right at
        // either edge from joining the mention.
        sps.setSpan(myTextSpan,myTextSpan.start, myTextSpan.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 解析@用户的显示名称
     */
    private MessageAtUserInfo resolveAtSpanUserInfo(String userId, String userName, MessageAtUserInfo atUserInfo) {
        // Display-fix switch: the given object, or a new one with at-all set when userId is "-1",
        // goes to AtUserNameHelper along with the original name, which is null unless the alias
        // switch is on.
        if (SwitchManager.get().isAtDisplayAndFloatFixEnable()) {
            MessageAtUserInfo source = atUserInfo != null ? atUserInfo : new MessageAtUserInfo(userId, userName, "-1".equals(userId) ? 1 : 0);
            return AtUserNameHelper.resolveSpanUserInfo(source, lookupOrigUserName(source));
        }
        // Alias switch alone: the name becomes the user's original name from the user cache, or ""
        // if the user is not cached; the at-all flag is carried over only when an object was
        // passed.
        if (SwitchManager.get().isAndroidAliasNameCanNotBeSeenByAllMember()) {
            UserInfo userInfo = UserManager.getInstance().getUser(userId);
            if (atUserInfo != null) {
                return new MessageAtUserInfo(
                        userId,
                        userInfo != null ? userInfo.getOrigUserName() : "",
                        atUserInfo.isAtAll() ? 1 : 0);
            }
            return new MessageAtUserInfo(userId, userInfo != null ? userInfo.getOrigUserName() : "");
        }
        // No switch: copies id and passed name, keeping the at-all flag when an object exists.
        if (atUserInfo != null) {
            return new MessageAtUserInfo(userId, userName, atUserInfo.isAtAll() ? 1 : 0);
        }
        return new MessageAtUserInfo(userId, userName);
    }

    /**
     * Cached display name for a normal mention; null for a null object, an at-all mention or an
     * uncached user, so callers can fall back.
     */
    private String lookupUserName(MessageAtUserInfo atUserInfo) {
        if (atUserInfo == null || AtUserNameHelper.isAtAllUser(atUserInfo)) {
            return null;
        }
        UserInfo userInfo = UserManager.getInstance().getUser(atUserInfo.getUserId());
        return userInfo != null ? userInfo.getUserName() : null;
    }

    private String spanUserName(EditText inputView, AtFriendClickSpan span) {
        Editable text = inputView.getText();
        String spanText = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
        if (spanText.startsWith(AT_STR)) {
            spanText = spanText.substring(AT_STR.length());
        }
        return spanText.endsWith(" ") ? spanText.substring(0, spanText.length() - 1) : spanText;
    }

    /**
     * Like lookupUserName but returns the original name, and only when the alias switch is on;
     * null otherwise.
     */
    private String lookupOrigUserName(MessageAtUserInfo atUserInfo) {
        if (atUserInfo == null || AtUserNameHelper.isAtAllUser(atUserInfo) || !SwitchManager.get().isAndroidAliasNameCanNotBeSeenByAllMember()) {
            return null;
        }
        UserInfo userInfo = UserManager.getInstance().getUser(atUserInfo.getUserId());
        return userInfo != null ? userInfo.getOrigUserName() : null;
    }

    /**
     * Immutable [start, end) pair used while rebuilding recall text.
     */
    private static final class Range {
        private final int start;
        private final int end;

        public Range(final int start, final int end) {
            super();
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    /**
     * 把输入框中每个AtFriendClickSpan对应的"@userName "转换成[@]占位符
     * @param inputView 输入框
     * @param inputViewStr 原始要发送的字符串
     * @return 依次执行每一个replace操作后得到的最终字符串
     */
    public String wrapMessage(EditText inputView, String inputViewStr) {

        // Scans the whole input for mention spans; the returned string is what gets sent with
        // "[@]" in place of each mention.
        int start = 0;
        int end = inputView.getText().length();

        AtFriendClickSpan[] atFriendClickSpans = inputView.getText().getSpans(start,end, AtFriendClickSpan.class);

        // Switches are read once so every span in this pass uses the same path.
        boolean isAtDisplayAndFloatFixEnable = SwitchManager.get().isAtDisplayAndFloatFixEnable();
        boolean isAndroidAliasNameCanNotBeSeenByAllMember = SwitchManager.get().isAndroidAliasNameCanNotBeSeenByAllMember();

        for (AtFriendClickSpan span : atFriendClickSpans) {
            if (!isAtDisplayAndFloatFixEnable) {
                String atUserName = "";
                if (isAndroidAliasNameCanNotBeSeenByAllMember) {
                    UserInfo userInfo = UserManager.getInstance().getUser(span.atUserInfo.getUserId());
                    // Uses the cached user name, falling back to the name read from the span text
                    // when the user is not cached.
                    atUserName = userInfo != null ? userInfo.getUserName() : spanUserName(inputView, span);
                } else {
                    atUserName = span.atUserInfo.getUserName();
                }
                // String.replace swaps every occurrence of that exact "@name " text, not only the
                // one this span covers.
                inputViewStr = inputViewStr.replace(AT_STR + atUserName + " ", AT_REPLACEMENT); // "@userName " ---> "[@]"
                continue;
            }

            String before = inputViewStr;
            // Display-fix path: AtUserNameHelper builds the placeholder text from the span's user,
            // its cached name and the alias switch; the log records whether anything changed.
            inputViewStr = AtUserNameHelper.wrapAtPlaceholder(
                    inputViewStr,
                    span.atUserInfo,
                    lookupUserName(span.atUserInfo),
                    isAndroidAliasNameCanNotBeSeenByAllMember
            );
            SDKLog.d("at_span", "wrap userId="
                    + (span.atUserInfo == null ? "" : span.atUserInfo.getUserId())
                    + ", name="
                    + (span.atUserInfo == null ? "" : span.atUserInfo.getUserName())
                    + ", changed=" + (before != null && !before.equals(inputViewStr))
                    + ", content=" + inputViewStr);
        }
        return inputViewStr;
    }

    /**
     * 把字符串中的[@]占位符依次替换成@用户名，并添加@span
     * @param content 要替换的字符串
     * @param messageInfoExtra 额外消息对象
     * @param isReceive 是否是接收的消息
     * @param type span样式
     * @return 替换后的字符串；出错时返回已替换到的部分结果
     */
    public SpannableStringBuilder replaceAtMessage(String content, MessageInfoExtra messageInfoExtra,
                                                   boolean isReceive, int type) {
        // currentText starts as content so the catch block can return whatever was replaced before
        // an exception.
        String currentText = content;
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "replaceAtMessage-content:" + content);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "replaceAtMessage-appExtra:" + messageInfoExtra);
            }
            // No extra or no at-users: the content is returned as plain text with no spans.
            if (messageInfoExtra == null) {
                return new SpannableStringBuilder(content);
            }
            List<MessageAtUserInfo> atUserInfoList = messageInfoExtra.getAtUsers();
            if (atUserInfoList == null || atUserInfoList.isEmpty()) {
                return new SpannableStringBuilder(content);
            }

            List<AtFriendClickSpan> atFriendClickSpans = new ArrayList<>();

            int atListSize = atUserInfoList.size();

            boolean atSpanReplaceFixEnable = SwitchManager.get().isAtDisplayAndFloatFixEnable();
            boolean displayAtSpanNamesByAlias = SwitchManager.get().isAndroidAliasNameCanNotBeSeenByAllMember();
            SDKLog.d("at_span", "replace begin size=" + atListSize
                    + ", isReceive=" + isReceive
                    + ", spanStyle=" + type
                    + ", content=" + currentText);
            for (int i = 0; i < atListSize; i++) {
                String atRegContent;

                // Position of the first remaining placeholder, taken before it is replaced, so it
                // is where the inserted name starts; -1 when placeholders run out.
                int startPos = currentText.indexOf(AT_REPLACEMENT);
                MessageAtUserInfo currentAtInfo = atUserInfoList.get(i);
                String spanDisplayName = null;
                boolean currentAtIsCurrentUser = false;
                if (atSpanReplaceFixEnable) {
                    // Applying the helper to a bare "[@]" yields just the replacement text, whose
                    // length gives the span end.
                    spanDisplayName = AtUserNameHelper.replaceAtPlaceholder(AT_REPLACEMENT, currentAtInfo, lookupUserName(currentAtInfo), displayAtSpanNamesByAlias);
                    currentText = AtUserNameHelper.replaceAtPlaceholder(currentText, currentAtInfo, lookupUserName(currentAtInfo), displayAtSpanNamesByAlias);
                } else {
                    if (displayAtSpanNamesByAlias) {
                        // 需要用alias显示@名字，从UserInfo重新获取用户名
                        UserInfo atUser = UserManager.getInstance().getUser(currentAtInfo.getUserId());
                        // Alias path prefers the cached user name and falls back to the name
                        // carried in the message.
                        atRegContent = AT_STR + (atUser != null ? atUser.getUserName() : currentAtInfo.getUserName()) + " "; // "@userName "
                        currentText = currentText.replaceFirst(AT_REPLACEMENT_REGEX, Matcher.quoteReplacement(atRegContent));
                    } else {
                        atRegContent = AT_STR + currentAtInfo.getUserName() + " "; // "@userName "
                        currentText = currentText.replaceFirst(AT_REPLACEMENT_REGEX, Matcher.quoteReplacement(atRegContent));
                    }
                    spanDisplayName = atRegContent;
                }
                // Example: content "[@] hi", user "Ann", no switches: currentText becomes "@Ann
                // hi", startPos 0, endPos 0 + 5 = 5.
                int endPos = startPos + spanDisplayName.length();
                int atSpanColor = getAtColor(isReceive, type);
                AtFriendClickSpan span = new AtFriendClickSpan(
                        atSpanColor,
                        atUserInfoList.get(i),
                        startPos,
                        endPos,
                        isReceive,
                        type);
                boolean currentAtIsAll = currentAtInfo != null && currentAtInfo.isAtAll();
                currentAtIsCurrentUser = currentAtInfo != null
                        && ChatApiManager.getInstance().getFriendManager().isCurrentFriend(currentAtInfo.getUserId());
                // The highlight decision here only feeds the log line; the drawing choice is made
                // again in updateDrawState.
                boolean shouldHighlight = currentAtInfo != null && (currentAtIsCurrentUser || currentAtIsAll) && atSpanColor != -1;
                SDKLog.d("at_span", "replace i=" + i
                        + ", userId=" + (currentAtInfo == null ? "" : currentAtInfo.getUserId())
                        + ", name=" + (currentAtInfo == null ? "" : currentAtInfo.getUserName())
                        + ", isAtAll=" + currentAtIsAll
                        + ", isMe=" + currentAtIsCurrentUser
                        + ", highlight=" + shouldHighlight
                        + ", start=" + startPos
                        + ", end=" + endPos
                        + ", replacement=" + spanDisplayName);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "replaceMessageAt span: " + span.toString());
                }
                atFriendClickSpans.add(span);
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(currentText);

            for (AtFriendClickSpan span : atFriendClickSpans) {
                // Mentions with no matching placeholder (startPos -1) are dropped here rather than
                // failing setSpan.
                if (span.start >= 0) {
                    // 添加特定位置文字点击事件 EXCLUSIVE_INCLUSIVE：不包括前面，包括后面
                    ssb.setSpan(span, span.start, span.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            return ssb;

        } catch (Exception e) {
            SDKLog.e(TAG, "replaceMessageAt e: ", e);
        }

        return new SpannableStringBuilder(currentText);
    }

    /**
     * Maps style and direction to a colour: content uses the receive colour or white, float and
     * conversation have their own colours, and any other style (e.g. input view) falls to the
     * white fallback.
     */
    public int getAtColor(boolean isReceive, int spanStyle) {
        int atSpanColor = -1;
        if (spanStyle == TYPE_SPAN_MESSAGE_CONTENT) {
            if (isReceive) {
                atSpanColor = ContextUtil.getAppContext().getResources().getColor(R.color.ecg_message_receive_at_friend_color);
            } else {
                atSpanColor = ContextUtil.getAppContext().getResources().getColor(R.color.white);
            }
        } else if (spanStyle == TYPE_SPAN_MESSAGE_FLOAT) {
            atSpanColor = ContextUtil.getAppContext().getResources().getColor(R.color.ecg_chatui_float_message_color);
        } else if (spanStyle == TYPE_SPAN_MESSAGE_CONVERSATION) {
            atSpanColor = ContextUtil.getAppContext().getResources().getColor(R.color.ecg_conversation_at_friend_color);
        }
        //设置一个最终的兜底以防 无任何色值
        if (atSpanColor == -1) {
            atSpanColor = ContextUtil.getAppContext().getResources().getColor(R.color.white);
        }
        return atSpanColor;
    }

    /**
     * Span carrying the mentioned user and its own range; makeSpan reads start/end from it, and
     * toString assumes atUserInfo is non-null.
     */
    public static class AtFriendClickSpan extends ClickableSpan {
        /**
         * Not final because updateDrawState may overwrite it with a fallback text colour on draw.
         */
        private int color;  // @颜色

        private final MessageAtUserInfo atUserInfo; // 当前@span 的用户对象

        private final int start; // @span 的起始位置
        private final int end;   // @span 的结束位置

        /**
         * 是否接收的@好友消息
         * 接收时，true；发送时，false
         */
        private final boolean isReceive;

        private final int spanStyle;

        public AtFriendClickSpan(int color, MessageAtUserInfo atUserInfo, int start, int end, boolean isReceive, int spanStyle) {
            this.color = color;
            this.atUserInfo = atUserInfo;
            this.start = start;
            this.end = end;
            this.isReceive = isReceive;
            this.spanStyle = spanStyle;
        }

        public MessageAtUserInfo getAtUserInfo(){
            return atUserInfo;
        }

        public int getStart() {
            return this.start;
        }

        public int getEnd() {
            return this.end;
        }

        /**
         * super sets the link colour and underline; each branch then overrides as needed, and
         * underline and shadow are always cleared at the end.
         */
        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);

            // Float messages: passed colour, bold.
            if (spanStyle == TYPE_SPAN_MESSAGE_FLOAT) {
                tp.setColor(color);
                tp.setFakeBoldText(true);
            } else if (spanStyle == TYPE_SPAN_MESSAGE_CONVERSATION) {
                // 会话列表
            } else if (spanStyle == TYPE_SPAN_INPUTVIEW) {
                tp.setColor(color);
            } else {
                // @当前好友或@所有人时使用传入的颜色
                boolean isAtToFriend = (ChatApiManager.getInstance().getFriendManager().isCurrentFriend(atUserInfo.getUserId())
                        || atUserInfo.isAtAll())
                        && color != -1;

                if (isAtToFriend) {
                    tp.setColor(color);
                }
                else {
                    if (isReceive) {
                        // Writes the fallback back into the field, so later draws and toString
                        // show the replaced colour.
                        color = ContextUtil.getAppContext().getResources().getColor(R.color.ecg_chatui_chat_message_receive_text_color);
                    } else {
                        color = ContextUtil.getAppContext().getResources().getColor(R.color.white);
                    }
                    tp.setColor(color);
                }
                tp.setFakeBoldText(true);
            }

            tp.setUnderlineText(false);
            // 清除阴影
            tp.clearShadowLayer();
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public String toString() {
            return "AtFriendClickSpan" + "{" +
                    "color=" + color +
                    ", userName='" + atUserInfo.getUserName() + '\'' +
                    ", userId='" + atUserInfo.getUserId() + '\'' +
                    ", start=" + start +
                    ", end=" + end +
                    ", isReceive=" + isReceive +
                    ", spanStyle=" + spanStyle +
                    '}';
        }
    }

}
