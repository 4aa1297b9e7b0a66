/*
 * Builds the plain-text line for a kill MVP notification: a display name, a space, and the
 * achievement text. The name comes from the cached user when one with a name exists, otherwise
 * from the name carried in the message. The achievement text comes from the message's MVP image
 * info, resolved by content type, with indexed placeholders replaced.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ImageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.ReplaceWord;
import com.dalrolio.ecg.chat.core.model.extra.ShowUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.TitleInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

import java.util.List;

/**
 * MVP 通知文本构建工具
 */
public final class KillStreakNotifyContentHelper {

    private KillStreakNotifyContentHelper() {
    }

    /**
     * 构建单条 MVP 通知文本。
     * <p>
     * 组装逻辑：
     * 1. 构建用户名前缀（#serverId[allianceName]userName）
     * 2. 解析成就文案（处理 placeholder 替换）
     * 3. 用户名 + 空格 + 成就文案
     *
     * @param messageInfo 消息对象
     * @return 通知文本
     */
    public static String buildGameNotifyContent(MessageInfo messageInfo) {
        // A null message, or an extra without user or achievement data, yields empty parts rather
        // than an error.
        if (messageInfo == null) {
            return "";
        }

        MessageInfoExtra extra = messageInfo.getAppExtra();
        ShowUserInfo showUserInfo = extra == null ? null : extra.getShowUserInfo();

        String userText = buildMvpDisplayName(showUserInfo);
        String achText = resolveAchievementText(getAchievementInfo(extra));

        // When either part is empty the other is returned alone, so no stray space appears.
        if (TextUtils.isEmpty(userText)) {
            return achText != null ? achText : "";
        }
        if (TextUtils.isEmpty(achText)) {
            return userText;
        }
        return userText + " " + achText;
    }

    /**
     * 构建 MVP 用户展示名。
     *
     * @param showUserInfo 用户信息
     * @return 用户展示名，如 #1234[联盟名]用户名
     */
    public static String buildMvpDisplayName(ShowUserInfo showUserInfo) {
        if (showUserInfo == null) {
            return "";
        }

        // The cached user is used only if it has a non-empty name. A server id of 0 or less and an
        // empty alliance are each omitted. Example: server 1234, alliance "Wolf", name "Bob" gives
        // "#1234[Wolf]Bob"; without an alliance it gives "#1234Bob".
        UserInfo userInfo = UserManager.getInstance().getUser(showUserInfo.getUserId());
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())) {
            StringBuilder sb = new StringBuilder();
            if (userInfo.getServerId() > 0) {
                sb.append("#").append(userInfo.getServerId());
            }
            if (!TextUtils.isEmpty(userInfo.getAllianceName())) {
                sb.append("[").append(userInfo.getAllianceName()).append("]");
            }
            sb.append(userInfo.getUserName());
            return sb.toString();
        }

        // Falls back to the name carried in the message, and to an empty string if that is null.
        String userName = showUserInfo.getUserName();
        return userName != null ? userName : "";
    }

    /**
     * 解析成就文本（含 placeholder 替换）。
     *
     * @param titleInfo 成就信息
     * @return 解析后的成就文本；为空时返回空字符串
     */
    public static String resolveAchievementText(TitleInfo titleInfo) {
        if (titleInfo == null || TextUtils.isEmpty(titleInfo.getContent())) {
            return "";
        }

        // The raw content is first resolved by its content type. An empty result ends processing
        // before any placeholders are replaced.
        String resultText = MessageExtraSpan.getContentByType(
                titleInfo.getContent(),
                titleInfo.getContentType()
        );
        
        if (TextUtils.isEmpty(resultText)) {
            return "";
        }

        List<ReplaceWord> replaceWords = titleInfo.getReplaceWords();
        if (replaceWords == null || replaceWords.isEmpty()) {
            return resultText;
        }

        int replaceCount = replaceWords.size();
        // Placeholders are positional: entry i replaces every "{i}" in the text. A null entry or
        // one with content type 4 is replaced with empty text, so its placeholder disappears
        // instead of staying visible.
        for (int i = 0; i < replaceCount; i++) {
            ReplaceWord replaceWord = replaceWords.get(i);
            String placeholder = "{" + i + "}";
            String replacement = "";
            if (replaceWord != null && replaceWord.getContentType() != 4) {
                String content = MessageExtraSpan.getContentByType(replaceWord.getContent(), replaceWord.getContentType());
                replacement = content != null ? content : "";
            }
            resultText = resultText.replace(placeholder, replacement);
        }

        return resultText;
    }

    /**
     * 从消息 extra 中提取成就信息
     */
    private static TitleInfo getAchievementInfo(MessageInfoExtra extra) {
        // Any missing link in the extra, image info, MVP message chain gives null, which
        // resolveAchievementText turns into "".
        if (extra == null || extra.getImageInfo() == null) {
            return null;
        }

        ImageInfo.MineWarKillMVPMessage mvpMessage = extra.getImageInfo().getMineWarKillMVPMessage();
        return mvpMessage == null ? null : mvpMessage.getAchievementInfo();
    }
}
