package com.dalrolio.ecg.chatui.manager;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;

/**
 * The "@name " text of a mention and its "[@]" placeholder in sent messages. Where the alias
 * switch applies, the name is the one looked up by user id; otherwise the one the mention carries.
 * Each call changes only the first match, so mentions are handled one by one in order.
 */
public class AtUserNameHelper {

    /**
     * The mention as the span shows it: with the user's original name when one is given.
     */
    public static MessageAtUserInfo resolveSpanUserInfo(MessageAtUserInfo source, String origName) {
        if (source == null || TextUtils.isEmpty(origName) || isAtAllUser(source)) {
            return source;
        }
        return new MessageAtUserInfo(source.getUserId(), origName, source.isAtAll() ? 1 : 0);
    }

    /**
     * An @all mention: flagged so, or with user id "-1".
     */
    public static boolean isAtAllUser(MessageAtUserInfo atUserInfo) {
        return atUserInfo != null && (atUserInfo.isAtAll() || "-1".equals(atUserInfo.getUserId()));
    }

    private static String displayName(MessageAtUserInfo atUserInfo, String userName, boolean alias) {
        if (alias && !TextUtils.isEmpty(userName)) {
            return userName;
        }
        return atUserInfo == null || atUserInfo.getUserName() == null ? "" : atUserInfo.getUserName();
    }

    /**
     * "@name " becomes "[@]".
     */
    public static String wrapAtPlaceholder(String text, MessageAtUserInfo atUserInfo, String userName, boolean alias) {
        return replaceFirst(text, FriendAtManager.AT_STR + displayName(atUserInfo, userName, alias) + " ", FriendAtManager.AT_REPLACEMENT);
    }

    /**
     * "[@]" becomes "@name ".
     */
    public static String replaceAtPlaceholder(String text, MessageAtUserInfo atUserInfo, String userName, boolean alias) {
        return replaceFirst(text, FriendAtManager.AT_REPLACEMENT, FriendAtManager.AT_STR + displayName(atUserInfo, userName, alias) + " ");
    }

    private static String replaceFirst(String text, String target, String replacement) {
        if (text == null) {
            return null;
        }
        int index = text.indexOf(target);
        if (index < 0) {
            return text;
        }
        return text.substring(0, index) + replacement + text.substring(index + target.length());
    }
}
